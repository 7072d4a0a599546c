package cn.com.velnelix.restful.client;

/**
 * 
 * @desc 客户端代理工具类
 */
public class Client {
	
	/**
	 * 获取RESTful资源
	 * @param uri 资源地址
	 * @return WebResource对象
	 */
	public static WebResource resource(String uri) {
		// Each call builds a new, independent WebResource that sends unsigned requests.
		return new WebResource(uri);
	}
	
	/**
	 * 获取RESTful资源
	 * @param uri 资源地址
	 * @param appkey appkey
	 * @param secret secret
	 * @return WebResource对象
	 */
	public static WebResource resource(String uri, String appkey, String secret) {
		// Requests from this resource are signed with the given appkey and secret.
		return new WebResource(uri, appkey, secret);
	}
	
	/**
	 * 获取RESTful资源
	 * @param uri 资源地址
	 * @param security 安全认证对象
	 * @return WebResource对象
	 */
	public static WebResource resource(String uri, Security security) {
		return new WebResource(uri, security);
	}

}
