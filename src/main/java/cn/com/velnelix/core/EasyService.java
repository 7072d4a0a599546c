/*
 * Pairs a service instance with its path and a type string; getServiceClass reads the class from
 * the instance on each call instead of storing it.
 */
package cn.com.velnelix.core;

/**
 * 
 * @desc 服务: an application class and its one instance
 */
public class EasyService {
	
	private String path;
	private Object serviceObject;
	private String type;
	
	public EasyService(String path, Object serviceObject, String type) {
		this.path = path;
		this.serviceObject = serviceObject;
		this.type = type;
	}
	
	public String getPath() {
		return path;
	}
	
	public Object getServiceObject() {
		return serviceObject;
	}
	
	public Class<?> getServiceClass() {
		return serviceObject.getClass();
	}
}
