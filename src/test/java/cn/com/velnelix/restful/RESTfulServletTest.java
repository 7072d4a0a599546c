/*
 * Calls the shared TestServer over plain HttpURLConnection, sending a form body when one is given,
 * and compares status, content type and body as one string. The tests cover each verb on /users,
 * binding of path and request parameters, literal paths beside placeholders, field injection and
 * error statuses.
 */
package cn.com.velnelix.restful;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * 
 * @desc RESTfulServlet in Jetty, called over HTTP
 */
public class RESTfulServletTest {
	
	/**
	 * @return the status, and for 200 the content type and the body
	 */
	private static String call(String method, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.url() + path).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// For any status but 200 only the code is returned, since HttpURLConnection throws when
		// the body stream of an error reply is read.
		int status = connection.getResponseCode();
		if (status != 200) {
			return String.valueOf(status);
		}
		// The \A delimiter reads the whole body as one token.
		return "200 " + connection.getContentType() + " " + new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
	
	@Test
	public void eachVerbReachesItsMethod() throws Exception {
		String json = "200 application/json;charset=utf-8 ";
		String created = call("POST", "/users", "name=Ann&age=30");
		// Other tests share the store, so the assigned id is taken from the reply; {"id":12,...}
		// gives 12.
		String id = created.replaceAll(".*\"id\":(\\d+).*", "$1");
		assertEquals(json + "{\"id\":" + id + ",\"name\":\"Ann\",\"age\":30}", created);
		assertEquals(created, call("GET", "/users/" + id, null));
		assertEquals(json + "{\"id\":" + id + ",\"name\":\"Anna\",\"age\":31}", call("PUT", "/users/" + id, "name=Anna&age=31"));
		assertEquals(true, call("GET", "/users", null).contains("{\"id\":" + id + ",\"name\":\"Anna\",\"age\":31}"));
		assertEquals(json + "{\"id\":" + id + ",\"name\":\"Anna\",\"age\":31}", call("DELETE", "/users/" + id, null));
		// A deleted user reads back with status 200 and the JSON literal null, not 404.
		assertEquals(json + "null", call("GET", "/users/" + id, null));
	}
	
	@Test
	public void pathParametersBindAsStringAndInt() throws Exception {
		assertEquals("200 application/json;charset=utf-8 [\"abc\",7]", call("GET", "/echo/abc/7", null));
	}
	
	@Test
	public void requestParametersBind() throws Exception {
		assertEquals("200 application/json;charset=utf-8 [3,\"x\",[\"a\",\"b\"],\"GET\"]", call("GET", "/echo/params?age=3&name=x&tags=a&tags=b", null));
		// The single a binds as a string and the repeated b as an array of strings.
		assertEquals(true, call("POST", "/echo", "a=1&b=2&b=3").contains("\"parameters\":{\"a\":\"1\",\"b\":[\"2\",\"3\"]}"));
	}
	
	@Test
	public void literalPathBesidePlaceholderAndInjection() throws Exception {
		assertEquals("200 application/json;charset=utf-8 true", call("GET", "/echo/injected", null));
		assertEquals("200 text/plain;charset=utf-8 abc", call("GET", "/echo/abc", null));
	}
	
	@Test
	public void errors() throws Exception {
		assertEquals("404", call("GET", "/nothing", null));
		// A path that matches but has no method for the verb is answered 404.
		assertEquals("404", call("POST", "/echo/abc/7", null));
		assertEquals("500", call("GET", "/echo/params", null));
	}
}
