/*
 * Turns each @Path-annotated class into a REST service: it instantiates the class and registers
 * its HTTP-annotated methods in the context's shared resource map, keyed by verb prefix plus
 * resource level. It then injects a SqlRunner and components, and adds the service to the context.
 * init loads that shared map, so it must run before addResource.
 */
package cn.com.velnelix.ext;

import cn.com.velnelix.annotation.Component;
import cn.com.velnelix.core.EasyContext;
import cn.com.velnelix.core.EasyService;
import cn.com.velnelix.core.reflect.EasyDependencyInjection;
import cn.com.velnelix.core.sql.SqlRunner;
import cn.com.velnelix.restful.core.RESTfulResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @desc restful基础组件
 */
@Component
public class RESTfulComponent {
	
	private final Log logger = LogFactory.getLog(getClass());
	
	private EasyDependencyInjection dependencyInjection = new EasyDependencyInjection();
	private Map<String, Set<RESTfulResource>> restfulResource;
	
	/**
	 * A class without an accessible no-argument constructor makes init throw, leaving later
	 * classes unprocessed.
	 */
	public void init(Set<Class<?>> classes) throws InstantiationException, IllegalAccessException {
		restfulResource = EasyContext.getContext().getRestfulResource();
		for (Class<?> clazz : classes) {
			Path annotation = clazz.getAnnotation(Path.class);
			if (annotation != null) {
				// 保存Service信息
				EasyService service = new EasyService(formatPath(annotation.value()), clazz.newInstance(), "rest");
				
				initRestfulResource(service);
				daoInjection(service); //注入SqlRunner
				dependencyInjection(service); //依赖注入
				
				EasyContext.getContext().addService(service);
				logger.debug("RESTful=>"+ clazz.getName() + " initialization is completed"); 
			}
		}
	}
	
	private void initRestfulResource(EasyService service) {
		List<String> prefixes = new ArrayList<String>();
		String path = null;
		for (Method method : service.getServiceClass().getDeclaredMethods()) {
			prefixes.clear();
			path = service.getPath();
			if(method.getAnnotation(GET.class)!=null) prefixes.add("REST_GET_");
			if(method.getAnnotation(POST.class)!=null) prefixes.add("REST_POST_");
			if(method.getAnnotation(PUT.class)!=null) prefixes.add("REST_PUT_");
			if(method.getAnnotation(DELETE.class)!=null) prefixes.add("REST_DELETE_");
			Path annotation = method.getAnnotation(Path.class);
			if (annotation != null) {
				// @Path alone implies GET, e.g. @Path("detail") in service "/user" registers under
				// REST_GET_ at "/user/detail".
				if(prefixes.size()==0) prefixes.add("REST_GET_");
				path += formatPath(annotation.value());
			}
			int len = prefixes.size();
			if(len>0){
				// One resource object is shared by every verb key, so a method with both @GET and
				// @POST sits in both buckets.
				RESTfulResource resource = new RESTfulResource(service, path, method);
				for(int i=0; i< len; i++){
					addResource(prefixes.get(i), resource);
				}
			}
		}
	}
	
	private void daoInjection(EasyService service) throws IllegalAccessException, InstantiationException {
		dependencyInjection.fieldDependencyInjection(SqlRunner.class, service.getServiceObject());
		logger.debug("RESTful=>"+ service.getServiceClass().getName() + " SqlRunner injection is completed"); 
	}
	
	public void dependencyInjection(EasyService service) throws IllegalAccessException {
		dependencyInjection.componentDependencyInjection(EasyContext.getContext().getComponents(), service.getServiceClass(), service.getServiceObject());
		logger.debug("RESTful=>"+ service.getServiceClass().getName() + " Component dependency injection is completed"); 
	}
	
	/**
	 * Adds a leading slash and strips one trailing slash: "api/" gives "/api", while "/" and ""
	 * both give "".
	 */
	private String formatPath(String path){
		//根路径处理
		if(!path.startsWith("/")){
			path = "/" + path;
		}
		//去掉最后/
		if(path.endsWith("/")){
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
	
	/**
	 * Creates the bucket on first use; LinkedHashSet keeps registration order and ignores a
	 * resource equal to one already stored.
	 */
	private void addResource(String prefix, RESTfulResource resource){
		String key = prefix + resource.getLevel();
		if(restfulResource.get(key) == null){
			restfulResource.put(key, new LinkedHashSet<RESTfulResource>());
		}
		restfulResource.get(key).add(resource);
	}
}
