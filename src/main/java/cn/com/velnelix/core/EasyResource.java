/*
 * Binds one method of a service to a path: the constructor turns the method's reflected parameters
 * into EasyParameter entries, getLevel counts path segments for lookup, and execute calls the
 * method on the service's instance.
 */
package cn.com.velnelix.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

/**
 * 
 * @desc 资源: a method of a service under its path
 */
public class EasyResource {
	
	private EasyService service;
	private String path;
	private Method method;
	private EasyParameter[] parameters;
	
	public EasyResource(EasyService service, String path, Method method) {
		this.service = service;
		this.path = path;
		this.method = method;
		Parameter[] methodParameters = method.getParameters();
		// A method without parameters leaves parameters null, so getParameters returns null and
		// getParameter throws a NullPointerException.
		if (methodParameters.length > 0) {
			parameters = new EasyParameter[methodParameters.length];
			for (int i = 0; i < methodParameters.length; i++) {
				// Parameter.getName gives names such as "arg0" unless the class was compiled with
				// -parameters.
				parameters[i] = new EasyParameter(methodParameters[i].getName(), methodParameters[i].getType());
			}
		}
	}
	
	/**
	 * 路径层级
	 * @param path 路径
	 * @return the number of '/'-separated segments: "/users" gives 1, "/users/{id}" gives 2
	 */
	public static int getLevel(String path) {
		// split drops trailing empty strings and the leading '/' yields one empty first element,
		// hence the minus one; "/users/" also gives 1.
		return path.split("/").length - 1;
	}
	
	public int getLevel() {
		return getLevel(path);
	}
	
	public String getPath() {
		return path;
	}
	
	public EasyParameter[] getParameters() {
		return parameters;
	}
	
	public EasyParameter getParameter(int index) {
		return parameters[index];
	}
	
	public Object execute(Object[] arguments) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return method.invoke(service.getServiceObject(), arguments);
	}
}
