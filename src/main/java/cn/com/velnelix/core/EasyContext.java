/*
 * Holds one shared registry for the application: REST resources grouped under string keys,
 * registered services in order, and component instances keyed by their exact runtime class. The
 * getters hand out the live maps, so changes made through them change the registry itself.
 */
package cn.com.velnelix.core;

import cn.com.velnelix.restful.core.RESTfulResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * @desc 上下文: the services, components and resources of the application
 */
public class EasyContext {
	
	private static final EasyContext context = new EasyContext();
	
	private Map<String, Set<RESTfulResource>> restfulResource = new HashMap<String, Set<RESTfulResource>>();
	private List<EasyService> services = new ArrayList<EasyService>();
	private Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
	
	public static EasyContext getContext() {
		return context;
	}
	
	public Map<String, Set<RESTfulResource>> getRestfulResource() {
		return restfulResource;
	}
	
	public void addService(EasyService service) {
		services.add(service);
	}
	
	public Map<Class<?>, Object> getComponents() {
		return components;
	}
	
	public void addComponent(Object component) {
		// A second component of the same class replaces the first.
		components.put(component.getClass(), component);
	}
}
