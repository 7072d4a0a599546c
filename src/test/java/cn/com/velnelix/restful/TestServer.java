package cn.com.velnelix.restful;

import cn.com.velnelix.example.ExampleServer;
import cn.com.velnelix.example.UserResource;
import cn.com.velnelix.example.UserStore;

import org.eclipse.jetty.server.ServerConnector;

/**
 * 
 * @desc the example server and EchoResource on a free localhost port, started once for the whole run (EasyContext is one per JVM)
 */
public class TestServer {
	
	private static String url;
	
	/**
	 * Synchronized so that concurrent first calls start only one server.
	 */
	public static synchronized String url() throws Exception {
		if (url == null) {
			// ExampleServer.start creates one connector, and port 0 is resolved by reading its
			// local port.
			ServerConnector connector = (ServerConnector) ExampleServer.start(0, UserStore.class.getName() + "," + UserResource.class.getName() + "," + EchoResource.class.getName()).getConnectors()[0];
			url = "http://localhost:" + connector.getLocalPort();
		}
		return url;
	}
}
