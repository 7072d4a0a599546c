/*
 * Drives the Client and WebResource API against the shared TestServer and, in one test, against a
 * small JDK HttpServer. Each test builds a WebResource from a URL, adds parameters, files, a JSON
 * body or an Accept header, then calls an HTTP verb with a result type. Results are compared as
 * JSON text or as a key-sorted map string. The echo endpoints send back what reached the server,
 * so the tests can check what the client sent. Failures are expected as specific RESTfulException
 * subclasses carrying an error code.
 */
package cn.com.velnelix.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.velnelix.example.User;
import cn.com.velnelix.exception.DataConversionException;
import cn.com.velnelix.exception.NetworkException;
import cn.com.velnelix.exception.NotFoundException;
import cn.com.velnelix.exception.RESTfulException;
import cn.com.velnelix.exception.ResourceAccessException;
import cn.com.velnelix.restful.client.Client;
import cn.com.velnelix.restful.client.WebResource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * 
 * @desc Client.resource(...) against RESTfulServlet in Jetty
 */
public class ClientTest {
	
	/**
	 * Every call goes to the one shared server; TestServer.url() starts it on first use.
	 */
	private static WebResource resource(String path) throws Exception {
		return Client.resource(TestServer.url() + path);
	}
	
	/**
	 * User has no equals(), so beans and lists are compared by their Jackson JSON text.
	 */
	private static String text(Object object) throws Exception {
		return new ObjectMapper().writeValueAsString(object);
	}
	
	@Test
	public void postFromMapAndBeanThenGet() throws Exception {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("name", "Ann");
		map.put("age", 30);
		// Parameters come from a map here and from a bean on the next line; create() reads only
		// name and age, so the store assigns the id.
		User ann = resource("/users").addParameter(map).post(User.class);
		User bob = resource("/users").addParameter(new User(0, "Bob", 41)).post(User.class);
		assertEquals("{\"id\":" + ann.getId() + ",\"name\":\"Ann\",\"age\":30}", text(ann));
		assertEquals(text(bob), text(resource("/users/" + bob.getId()).get(User.class)));
		// The second class asks for a list of User, and the last check confirms the elements
		// really are User objects and not maps.
		List<User> users = resource("/users").get(List.class, User.class);
		// Other tests share the store, so the list is only checked to hold ann and bob next to
		// each other, in ascending id order.
		assertEquals(true, text(users).contains(text(ann) + "," + text(bob)));
		assertEquals(User.class, users.get(0).getClass());
	}
	
	@Test
	public void putAndDelete() throws Exception {
		User user = resource("/users").addParameter("name", "Cy").addParameter("age", 5).post(User.class);
		User changed = resource("/users/" + user.getId()).addParameter("name", "Cyd").addParameter("age", 6).put(User.class);
		assertEquals("{\"id\":" + user.getId() + ",\"name\":\"Cyd\",\"age\":6}", text(changed));
		assertEquals(text(changed), text(resource("/users/" + user.getId()).delete(User.class)));
		// After the delete the server answers with a null body, which the client returns as null.
		assertEquals(null, resource("/users/" + user.getId()).get(User.class));
	}
	
	@Test
	public void postJson() throws Exception {
		WebResource resource = resource("/echo/json");
		// The bean goes out as a JSON body through postJson; /echo/json parses the raw request
		// stream and returns it as a map.
		resource.setJson(new User(7, "Dee", 20));
		assertEquals("{\"id\":7,\"name\":\"Dee\",\"age\":20}", text(resource.postJson(User.class)));
	}
	
	@Test
	public void uploadWithoutRemovedFile() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file content".getBytes("UTF-8"));
		// The second file is removed before upload, so only file and note arrive, and the echo
		// returns each file's content under its part name.
		Map<?, ?> result = resource("/echo/upload").addFile("file", file.getPath()).addFile("other", file.getPath())
				.removeFile("other").addParameter("note", "a note").upload(Map.class);
		// A TreeMap sorts the keys so the string form does not depend on hash order.
		assertEquals("{file=file content, note=a note}", new TreeMap<Object, Object>(result).toString());
	}
	
	@Test
	public void repeatedParametersAndAccept() throws Exception {
		// An int array and a list each become a repeated parameter, and the removed gone must not
		// arrive.
		Map<?, ?> result = resource("/echo").addParameter("ids", new int[] {1, 2}).addParameter("names", Arrays.asList("a", "b"))
				.addParameter("gone", "x").removeParameter("gone").get(Map.class);
		// With no accept() call the request still carried Accept: application/json.
		assertEquals("application/json", result.get("accept"));
		assertEquals("{ids=[1, 2], names=[a, b]}", new TreeMap<Object, Object>((Map<?, ?>) result.get("parameters")).toString());
		// accept() replaces that header, here on a DELETE.
		assertEquals("text/plain", resource("/echo").accept("text/plain").delete(Map.class).get("accept"));
	}
	
	@Test
	public void signedCall() throws Exception {
		// The three-argument resource signs the call; the echo shows appkey, a 14-digit timestamp
		// and sign among the parameters.
		Map<?, ?> parameters = (Map<?, ?>) Client.resource(TestServer.url() + "/echo", "key", "secret")
				.addParameter("name", "x").addParameter("ids", new int[] {1, 2}).post(Map.class).get("parameters");
		assertEquals("key", parameters.get("appkey"));
		assertEquals(true, String.valueOf(parameters.get("timestamp")).matches("\\d{14}"));
		StringBuilder text = new StringBuilder("secret");
		// Rebuilds the signature as Security.sign does: secret, then each name and value sorted by
		// name, then secret; a repeated parameter echoes back as a list and is joined with commas,
		// so ids [1, 2] adds ids1,2.
		for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(parameters).entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				Object value = entry.getValue();
				text.append(entry.getKey()).append(value instanceof List ? String.join(",", (List<String>) value) : value);
			}
		}
		text.append("secret");
		// A positive BigInteger formatted with %032X gives 32 upper-case hex digits with leading
		// zeros, the same text as Security's byte-by-byte format.
		String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))));
		assertEquals(sign, parameters.get("sign"));
	}
	
	@Test
	public void errors() throws Exception {
		// Binding port 0 and closing the socket gives a local port with nothing listening, for the
		// connection-failure case.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// An unknown path is 404 and /echo/params with no parameters is 500; a refused connection
		// and a plain-text abc reply that cannot become a Map both carry 1900.
		assertError(NotFoundException.class, 404, resource("/nothing"));
		assertError(ResourceAccessException.class, 500, resource("/echo/params"));
		assertError(NetworkException.class, 1900, Client.resource("http://localhost:" + socket.getLocalPort() + "/users"));
		assertError(DataConversionException.class, 1900, resource("/echo/abc"));
	}
	
	@Test
	public void createdAndNoContent() throws Exception {
		// Answers POST with 201 and a body, and any other verb with 204 and no body, where -1
		// means no response body.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"id\":9}".getBytes("UTF-8");
			if ("POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(201, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(204, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/things";
			// A 201 counts as success and its body is decoded.
			assertEquals("{id=9}", Client.resource(url).addParameter("name", "x").post(Map.class).toString());
			// A 204 with no body comes back as null.
			assertEquals(null, Client.resource(url + "/9").delete(Map.class));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}
	
	/**
	 * Always issues a GET with Map as the result type; it passes only if the exact exception
	 * class, not a subclass, is thrown with the given code.
	 */
	private static void assertError(Class<?> type, int code, WebResource resource) {
		try {
			resource.get(Map.class);
			fail("no " + type.getSimpleName());
		} catch (RESTfulException e) {
			assertEquals(type, e.getClass());
			assertEquals(code, e.getErrorCode());
		}
	}
}
