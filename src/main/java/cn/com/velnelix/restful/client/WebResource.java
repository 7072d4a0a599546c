/*
 * Fluent client for one REST endpoint: callers collect named parameters, file paths, an optional
 * JSON body and an Accept type, then call a verb method. Each verb rebuilds the inner
 * ClientRequest from the collected state and, when a Security object is set, adds timestamp,
 * appkey and sign parameters. It then submits and maps the JSON reply to the requested type with
 * Jackson. Parameters, files and JSON are kept after a call, so a second call resends them unless
 * cleared; the signing values are refreshed each time.
 */
package cn.com.velnelix.restful.client;

import cn.com.velnelix.exception.DataConversionException;
import cn.com.velnelix.exception.NetworkException;
import cn.com.velnelix.exception.NotFoundException;
import cn.com.velnelix.exception.ResourceAccessException;
import cn.com.velnelix.restful.data.Parameter;
import cn.com.velnelix.util.DataConversionUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * RESTful服务调用类
 */
public class WebResource {
	
	/**
	 * When null, no signing parameters are added.
	 */
	private Security security = null;
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * Reused for every call; setRequestParameter refills its parameters and files, but its JSON
	 * and charset carry over.
	 */
	private ClientRequest request = new ClientRequest();
	
	private String uri;
	/**
	 * Sent as the Accept header, not as Content-Type.
	 */
	private String contentType = "application/json";
	/**
	 * Kept in insertion order with duplicate names allowed; values stay raw objects until
	 * setRequestParameter flattens them.
	 */
	private List<Parameter<String, Object>> parameters = new ArrayList<Parameter<String, Object>>();
	private List<Parameter<String, String>> files = new ArrayList<Parameter<String, String>>();
	
	public WebResource(String uri) {
		this.uri = uri;
	}
	
	public WebResource(String uri, String appkey, String secret) {
		security = new Security(appkey, secret);
		this.uri = uri;
	}
	
	public WebResource(String uri, Security security) {
		this.security = security;
		this.uri = uri;
	}
	
	/**
	 * 设置Url路径
	 * @param uri
	 */
	public void setUri(String uri){
		this.uri = uri;
	}
	
	/**
	 * 设置接受的内容类型
	 * @param contentType 内容类型
	 * @return 资源对象
	 */
	public WebResource accept(String contentType){
		this.contentType = contentType;
		return this;
	}
	
	/**
	 * 添加请求参数
	 * @param name 参数名
	 * @param value 参数值
	 * @return 资源对象
	 */
	public WebResource addParameter(String name, Object value){
		parameters.add(new Parameter<String, Object>(name, value));
		return this;
	}
	
	/**
	 * 添加请求参数
	 * @param map Map集合对象
	 * @return 资源对象
	 */
	public WebResource addParameter(Map<Object, Object> map){
		// Keys pass through String.valueOf. Only an argument typed Map<Object, Object> binds here;
		// a Map<String, String> resolves to addParameter(Object) instead, because generic types
		// don't widen.
		for (Iterator<Entry<Object, Object>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Entry<Object, Object> entry = iterator.next();
			addParameter(String.valueOf(entry.getKey()), entry.getValue());
		}
		return this;
	}
	
	/**
	 * 添加请求参数
	 * @param obj Bean对象
	 * @return 资源对象
	 * @throws DataConversionException
	 */
	public WebResource addParameter(Object obj) throws DataConversionException{
		// Reads declared fields of the runtime class only, so inherited fields are skipped. A
		// field becomes a parameter only when a public no-argument getter named get plus the
		// capitalised field name exists, e.g. userName uses getUserName, so an isActive getter is
		// not used.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			Method method = getGetMethod(obj, field);
			if(method != null){
				try {
					// The getter's return value is stored raw, so an array or collection field is
					// later expanded into repeated parameters.
					addParameter(field.getName(), method.invoke(obj));
				} catch (IllegalAccessException e) {
					throw new DataConversionException(e.getMessage());
				} catch (IllegalArgumentException e) {
					throw new DataConversionException(e.getMessage());
				} catch (InvocationTargetException e) {
					throw new DataConversionException(e.getMessage());
				}
			}
		}
		return this;
	}
	
	/**
	 * 移除参数
	 * @param name 参数名
	 * @return 资源对象
	 */
	public WebResource removeParameter(String name){
		// Removes the first match, then recurses on the shortened list; the break stops the loop
		// from using the old length. E.g. [a, b, a] minus a gives [b, a], then [b].
		int len = parameters.size();
		for(int i=0; i<len; i++){
			if(parameters.get(i).getName().equals(name)){
				parameters.remove(i);
				removeParameter(name);
				break;
			}
		}
		return this;
	}
	
	/**
	 * 清空参数
	 * @return 资源对象
	 */
	public WebResource clearParameter(){
		parameters.clear();
		return this;
	}
	
	/**
	 * 添加文件
	 * @param name 请求文件名
	 * @param path 文件路径
	 * @return 资源对象
	 */
	public WebResource addFile(String name, String path){
		files.add(new Parameter<String, String>(name, path));
		return this;
	}
	
	/**
	 * 移除文件
	 * @param name 请求文件名
	 * @return 资源对象
	 */
	public WebResource removeFile(String name){
		// Same recursive removal as removeParameter: every file entry with this name is removed.
		int len = files.size();
		for(int i=0; i<len; i++){
			if(files.get(i).getName().equals(name)){
				files.remove(i);
				removeFile(name);
				break;
			}
		}
		return this;
	}
	
	/**
	 * 清空文件
	 */
	public WebResource clearFile(){
		files.clear();
		return this;
	}
	
	/**
	 * 使用JSON数据格式
	 * @param json 字符串、Bean对象、Map对象、Collection对象、数据对象
	 * @throws DataConversionException
	 */
	public void setJson(Object json) throws DataConversionException {
		// A String is used verbatim as the body; anything else is serialised by Jackson, e.g. a
		// Map {id=1} becomes {"id":1}. Only postJson sends it.
		if(json instanceof String){
			request.setJson(json.toString());
		}else{
			try {
				request.setJson(mapper.writeValueAsString(json));
			} catch (JsonProcessingException e) {
				throw new DataConversionException("java对象转化成json字符串出错：" + e.getMessage());
			} 
		}
	}
	
	/**
	 * 设置字符集编码, 默认为UTF-8
	 * @param charset 字符集编码
	 */
	public void setCharset(String charset){
		request.setCharset(charset);
	}
	
	/**
	 * Must run before each submit: it clears the request's parameters and files and copies in the
	 * current state, so edits made since the last call take effect.
	 */
	private void setRequestParameter() throws IOException{
        request.clearParameter();
        request.clearFile();
        request.setAccept(contentType);
        // 签名认证
        if(security != null){
        	// Old signing values are removed first, so each call re-signs with a fresh timestamp
        	// and never signs over a stale sign.
        	removeParameter("timestamp");
        	removeParameter("appkey");
        	removeParameter("sign");
        	// Local time to the second, formatted as fourteen digits in yyyyMMddHHmmss order.
        	addParameter("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        	addParameter("appkey", security.getAppkey());
        	// Builds the name-to-text map that gets signed; it covers every parameter including
        	// timestamp and appkey but not sign, which is added only afterwards.
        	Map<String, String> parameterMap = new HashMap<>();
        	int len = parameters.size();
        	for (int i=0; i<len; i++) {
        		String name = parameters.get(i).getName();
        		Object value = parameters.get(i).getValue();
        		// Repeated names join with commas in insertion order, e.g. ids "1" then ids "2"
        		// are signed as "1,2".
        		String prefix = parameterMap.get(name)!=null?parameterMap.get(name)+",":"";
        		if(value instanceof String){
        			parameterMap.put(name, prefix + value.toString());
        		}else if(DataConversionUtils.isArray(value)){
        			// Arrays are turned to text by DataConversionUtils; other non-strings use
        			// String.valueOf, so null is signed as "null".
        			parameterMap.put(name, prefix + DataConversionUtils.array2string(value));
        		}else{
        			parameterMap.put(name, prefix + String.valueOf(value));
        		}
        	}
    		addParameter("sign", security.sign(parameterMap));
        }
        
        // This second pass flattens values into the request. int, double and float arrays, object
        // arrays and collections each add one parameter per element under the same name, e.g.
        // ids=new int[]{1,2} sends ids=1 and ids=2; any other value, null included, is sent once
        // via String.valueOf.
        int len = parameters.size();
		for (int i=0; i<len; i++) {
			String name = parameters.get(i).getName();
			Object value = parameters.get(i).getValue();
			// 数据处理
			if(value instanceof int[]){
				for(int obj : (int[]) value){
					request.addParameter(name, String.valueOf(obj));
				}
			}else if(value instanceof double[]){
				for(double obj : (double[]) value){
					request.addParameter(name, String.valueOf(obj));
				}
			}else if(value instanceof float[]){
				for(float obj : (float[]) value){
					request.addParameter(name, String.valueOf(obj));
				}
			}else if(value instanceof Object[]){
				for(Object obj : (Object[]) value){
					request.addParameter(name, String.valueOf(obj));
				}
			}else if(value instanceof Collection){
				for(Object obj : (Collection<?>) value){
					request.addParameter(name, String.valueOf(obj));
				}
			}else{
				request.addParameter(name, String.valueOf(value));
			}
        }
        // 文件处理
		len = files.size();
		// File paths are handed over as is; ClientRequest.addFile drops blank or missing ones
		// silently.
		for (int i=0; i<len; i++) {
			request.addFile(files.get(i).getName(), files.get(i).getValue());
        }
	}
	
	/**
	 * Returns null when the response had no body. With no extra classes the reply maps to clazz
	 * directly; otherwise clazz is parameterised by them, e.g. (List.class, User.class) reads a
	 * List<User>. The cast is unchecked, so a mismatched target type fails only where the result
	 * is used.
	 */
	@SuppressWarnings("unchecked")
	private <T> T jsonToObject(String json, Class<?> clazz, Class<?> ... classes) throws JsonParseException, JsonMappingException, IOException{
		if(json == null){
			return null;
		}else if(classes.length == 0){
			return (T) mapper.readValue(json, clazz);
		}else{
			JavaType javaType = mapper.getTypeFactory().constructParametricType(clazz, classes);
			return mapper.readValue(json, javaType);
		}
	}

	/**
	 * GET请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T get(Class<?> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		// Every verb follows these steps: rebuild parameters, submit, convert. Jackson parse and
		// mapping failures and other IOExceptions become DataConversionException, while network
		// and status exceptions propagate unchanged.
		try {
			setRequestParameter();
			// Parameters travel in the query string here, as with DELETE.
			String response = request.submit("GET", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * POST请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T post(Class<T> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		try {
			setRequestParameter();
			// Parameters go as a URL-encoded form body; files are not sent.
			String response = request.submit("POST", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * JSON POST请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T postJson(Class<T> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		try {
			setRequestParameter();
			// Sends only the JSON set by setJson; the parameters prepared above, including any
			// signing values, are not transmitted.
			String response = request.submit("POST_JSON", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * PUT请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T put(Class<T> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		try {
			setRequestParameter();
			// PUT sends parameters as a form body, like POST.
			String response = request.submit("PUT", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * DELETE请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T delete(Class<T> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		try {
			setRequestParameter();
			String response = request.submit("DELETE", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * 上传请求
	 * @param clazz 数据类型
	 * @param classes 数据类型
	 * @return 数据对象
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 * @throws DataConversionException
	 */
	public <T> T upload(Class<T> clazz, Class<?> ... classes) throws NetworkException, NotFoundException, 
			ResourceAccessException, DataConversionException {
		try {
			setRequestParameter();
			// Upload sends files and parameters together as multipart parts.
			String response = request.submit("UPLOAD", uri);
			return jsonToObject(response, clazz, classes);
		} catch (JsonParseException e) {
			throw new DataConversionException(e.getMessage());
		} catch (JsonMappingException e) {
			throw new DataConversionException(e.getMessage());
		} catch (IOException e) {
			throw new DataConversionException(e.getMessage());
		}
	}
	
	/**
	 * 获取Get方法
	 * @param obj Bean对象
	 * @param field 字段
	 * @return Get方法
	 */
	private Method getGetMethod(Object obj, Field field){
		// Builds get plus the name with its first letter upper-cased, e.g. url gives getUrl; any
		// lookup failure, including a missing or non-public method, returns null.
		String name = field.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("get");
		sb.append(name.substring(0, 1).toUpperCase());
		sb.append(name.substring(1));
		try {
			return obj.getClass().getMethod(sb.toString());
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * 获取Set方法
	 * @param obj Bean对象
	 * @param field 字段
	 * @return Set方法
	 */
	private Method getSetMethod(Object obj, Field field){
		// Looks up a public setter whose single parameter is exactly the field type, e.g. int age
		// matches setAge(int) but not setAge(Integer); failures return null.
		String name = field.getName();
		Class<?>[] fieldTypes = new Class[1];
		fieldTypes[0] = field.getType();
		StringBuffer sb = new StringBuffer();
		sb.append("set");
		sb.append(name.substring(0, 1).toUpperCase());
		sb.append(name.substring(1));
		try {
			return obj.getClass().getMethod(sb.toString(), fieldTypes);
		} catch (Exception e) {
			return null;
		} 
	}

}
