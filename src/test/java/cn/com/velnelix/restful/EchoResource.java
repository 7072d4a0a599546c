/*
 * Test endpoints under /echo that send back what the server received: the parameter map and Accept
 * header, path placeholders, typed request parameters, whether its fields were set, a raw JSON
 * body and uploaded file parts. Neither field is assigned here, and injected() reports whether
 * both were filled in.
 */
package cn.com.velnelix.restful;

import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.example.UserStore;
import cn.com.velnelix.restful.data.RESTString;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

/**
 * 
 * @desc the tests' resource: it shows what reached the server
 */
@Path("/echo")
public class EchoResource {
	
	private SqlRunner sqlRunner;
	private UserStore store;
	
	@GET
	@POST
	@PUT
	@DELETE
	public Map<String, Object> echo(Map<String, Object> parameters, HttpServletRequest request) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("parameters", parameters);
		result.put("accept", request.getHeader("Accept"));
		return result;
	}
	
	@GET
	@Path("{name}/{number}")
	public Object[] path(String name, int number) {
		return new Object[] {name, number};
	}
	
	/**
	 * The literal params and injected paths reach their own methods beside this placeholder, and
	 * RESTString makes the reply text/plain.
	 */
	@GET
	@Path("{name}")
	public RESTString name(String name) {
		return new RESTString(name);
	}
	
	@GET
	@Path("params")
	public Object[] params(int age, String name, String[] tags, HttpServletRequest request) {
		return new Object[] {age, name, tags, request.getMethod()};
	}
	
	@GET
	@Path("injected")
	public boolean injected() {
		return sqlRunner != null && store != null;
	}
	
	@POST
	@Path("json")
	public Map<?, ?> json(HttpServletRequest request) throws IOException {
		return new ObjectMapper().readValue(request.getInputStream(), Map.class);
	}
	
	@POST
	@Path("upload")
	public Map<String, Object> upload(String note, HttpServletRequest request) throws IOException, ServletException {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("note", note);
		// Only parts with a submitted file name are treated as files, so the note field is not
		// read twice.
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() != null) {
				// The \A delimiter makes next() read the whole part as one token.
				result.put(part.getName(), new Scanner(part.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			}
		}
		return result;
	}
}
