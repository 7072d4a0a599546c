package cn.com.velnelix.example;

import cn.com.velnelix.restful.core.RESTfulServlet;

import java.net.InetSocketAddress;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 
 * @desc 示例服务器: RESTfulServlet at /* in embedded Jetty, on localhost, port 8080 or the first argument
 */
public class ExampleServer {
	
	/**
	 * 启动
	 * @param port 端口, 0 for a free one
	 * @param classes the servlet's init-param "classes"
	 * @return the started server
	 */
	public static Server start(int port, String classes) throws Exception {
		// Only local connections are accepted. Port 0 lets the system pick one, which callers read
		// back from the connector.
		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(RESTfulServlet.class, "/*");
		holder.setInitParameter("classes", classes);
		// Init order 0 makes Jetty initialise the servlet inside server.start() instead of on the
		// first request.
		holder.setInitOrder(0);
		// Without a multipart config request.getParts() fails, so uploads need this. Parts go to
		// the system temp directory.
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		server.setHandler(context);
		server.start();
		return server;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, UserStore.class.getName() + "," + UserResource.class.getName());
		System.out.println("Listening on " + server.getURI());
		server.join();
	}
}
