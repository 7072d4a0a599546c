/*
 * Front servlet for the REST layer: init loads the configured classes, registers the annotated
 * components in EasyContext and passes every class to RESTfulComponent. Each request is then
 * matched by HTTP method and path to a registered resource, executed, and written back as plain
 * text or JSON.
 */
package cn.com.velnelix.restful.core;

import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.EasyResource;
import cn.com.velnelix.ext.RESTfulComponent;
import cn.com.velnelix.restful.data.RESTString;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * @desc RESTful入口: mapped to /*, its init-param "classes" names the application's @Path and @Component classes, separated by commas
 */
public class RESTfulServlet extends HttpServlet {
	
	private ObjectMapper mapper = new ObjectMapper();
	
	@Override
	public void init() throws ServletException {
		try {
			// A LinkedHashSet keeps the listed order and drops repeated names.
			Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
			for (String name : getInitParameter("classes").split(",")) {
				Class<?> clazz = Class.forName(name.trim());
				if (clazz.getAnnotation(Component.class) != null) {
					// Components are built with their no-argument constructor and registered
					// before RESTfulComponent.init receives the classes.
					EasyContext.getContext().addComponent(clazz.newInstance());
				}
				classes.add(clazz);
			}
			new RESTfulComponent().init(classes);
		} catch (Exception e) {
			// Any failure, a missing "classes" parameter included, fails servlet initialisation.
			throw new ServletException(e);
		}
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getPathInfo();
		RESTfulResource resource = getResource(request.getMethod(), path);
		if (resource == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		Object result;
		try {
			// the resource keeps the path of the request that it serves
			synchronized (resource) {
				// Setting the path and executing happen under one lock, so concurrent requests for
				// the same resource run one at a time.
				resource.setResourcePath(path);
				result = resource.execute(request);
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
		if (result instanceof RESTString) {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(result.toString());
		} else {
			// Any other result, null included, is written by Jackson as JSON.
			response.setContentType("application/json;charset=UTF-8");
			mapper.writeValue(response.getWriter(), result);
		}
	}
	
	/**
	 * 查找资源: a literal path wins over a {placeholder} path
	 * @param method HTTP方法
	 * @param path 请求路径
	 * @return the resource, or null
	 */
	private RESTfulResource getResource(String method, String path) {
		// GET "/users/5" has level 2, so only the set under "REST_GET_2" is searched; if no
		// resource path equals it, the second loop tests it against each regex path.
		Set<RESTfulResource> resources = EasyContext.getContext().getRestfulResource().get("REST_" + method + "_" + EasyResource.getLevel(path));
		if (resources == null) {
			return null;
		}
		for (RESTfulResource resource : resources) {
			if (resource.getPath().equals(path)) {
				return resource;
			}
		}
		for (RESTfulResource resource : resources) {
			if (path.matches(resource.getRegexPath())) {
				return resource;
			}
		}
		return null;
	}
}
