/*
 * Holds the state for one outgoing HTTP call (form parameters, file parts, a JSON body, the Accept
 * value and a charset) and turns it into an Apache HttpClient request. Each do* method builds one
 * request type from that shared state and executes it on the client it is given. submit picks one
 * by a method keyword, opens and closes its own client, and maps the response status to a body
 * string or an exception. State persists between submits until cleared, which is why WebResource
 * clears parameters and files before each fill.
 */
package cn.com.velnelix.restful.client;

import cn.com.velnelix.exception.NetworkException;
import cn.com.velnelix.exception.NotFoundException;
import cn.com.velnelix.exception.ResourceAccessException;
import cn.com.velnelix.restful.data.Parameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 客户端请求
 */
public class ClientRequest {
	
	/**
	 * Charset used to URL-encode parameters and to label text and file parts; the JSON body
	 * ignores it and always uses UTF-8.
	 */
	private Charset charset = Consts.UTF_8;
	/**
	 * Form parameters in insertion order; a name may repeat, and each copy is sent separately,
	 * e.g. ids=1&ids=2.
	 */
	private List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	private List<Parameter<String, FileBody>> files = new ArrayList<Parameter<String, FileBody>>();
	/**
	 * JSON body for doPostJson only; it is not reset by clearParameter or clearFile.
	 */
	private String json = null;
	private String accept = "application/json";
	
	public Charset getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		// Only the underscore names UTF_8 and ISO_8859_1 match, in any letter case; any other
		// name, including "UTF-8", leaves the charset unchanged.
		if("UTF_8".equals(charset.toUpperCase())){
			this.charset = Consts.UTF_8;
		}else if("ISO_8859_1".equals(charset.toUpperCase())){
			this.charset = Consts.ISO_8859_1;
		}
	}
	
	/**
	 * 添加请求参数
	 * @param name 参数名
	 * @param value 参数值
	 */
	public void addParameter(String name, String value){
		nvps.add(new BasicNameValuePair(name, value));
	}
	
	/**
	 * 清空请求参数
	 */
	public void clearParameter(){
		nvps.clear();
	}
	
	/**
	 * 添加文件
	 * @param name 参数名
	 * @param path 文件路径
	 */
	public void addFile(String name, String path){
		// Blank names or paths, missing files and directories are dropped without any error.
		if(name == null || path == null || "".equals(name.trim()) || "".equals(path.trim())){
			return ;
		}
		File file = new File(path);
		if(file.exists() && file.isFile()){
			// The content type captures the charset current at this call, so setCharset must come
			// first to affect a file part.
			files.add(new Parameter<String, FileBody>(name, new FileBody(file, ContentType.create("multipart/form-data", charset))));
		}
	}
	
	/**
	 * 清空请求文件
	 */
	public void clearFile(){
		files.clear();
	}
	
	/**
	 * 设置json数据
	 * @param json
	 */
	public void setJson(String json){
		this.json = json;
	}
	
	/**
	 * 设置接受的内容类型, sent as the Accept header
	 * @param accept 内容类型
	 */
	public void setAccept(String accept){
		this.accept = accept;
	}
	
	/**
	 * GET请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doGet(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		// Parameters are encoded with the charset and appended as a query string, e.g. q="a b" and
		// n="1" give "?q=a+b&n=1".
		if(nvps.size()>0){
			uri += "?" + EntityUtils.toString(new UrlEncodedFormEntity(nvps, charset));
		}
		HttpGet httpGet = new HttpGet(uri);
		httpGet.addHeader("Accept", accept);
		return httpclient.execute(httpGet);
	}
	
	/**
	 * POST请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doPost(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		HttpPost httpPost = new HttpPost(uri);
		if(nvps.size()>0){
			// No entity is set when there are no parameters, so the POST goes out with an empty
			// body.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charset));
		}
		httpPost.addHeader("Accept", accept);
		return httpclient.execute(httpPost);
	}
	
	/**
	 * JSON POST请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doPostJson(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		// Sends only the json field; form parameters and files are not included, and the charset
		// setting is ignored here.
		StringEntity entity = new StringEntity(json, "UTF-8");
		HttpPost httpPost = new HttpPost(uri);
		httpPost.addHeader("content-type", "application/json");
		httpPost.setEntity(entity);
		httpPost.addHeader("Accept", accept);
		return httpclient.execute(httpPost);
	}
	
	/**
	 * PUT请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doPut(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		HttpPut httpPut = new HttpPut(uri);
		if(nvps.size()>0){
			httpPut.setEntity(new UrlEncodedFormEntity(nvps, charset));
		}
		httpPut.addHeader("Accept", accept);
		return httpclient.execute(httpPut);
	}
	
	/**
	 * DELETE请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doDelete(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		if(nvps.size()>0){
			uri += "?" + EntityUtils.toString(new UrlEncodedFormEntity(nvps, charset));
		}
		HttpDelete httpDelete = new HttpDelete(uri);
		httpDelete.addHeader("Accept", accept);
		return httpclient.execute(httpDelete);
	}
	
	/**
	 * 上传请求
	 * @param httpclient HTTP客户端
	 * @param uri 请求路径
	 * @return http响应结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CloseableHttpResponse doUpload(CloseableHttpClient httpclient, String uri) throws ClientProtocolException, IOException{
		HttpPost httpPost = new HttpPost(uri);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create(); 
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		int len = files.size();
		// File parts are added before text fields; each text field becomes a text/plain part in
		// the configured charset.
		for (int i = 0; i < len; i++) {  
			builder.addPart(files.get(i).getName(), files.get(i).getValue()); 
		}  
		ContentType contentType = ContentType.create("text/plain", charset); 
		len = nvps.size();
		for(int i=0; i<len; i++){
			builder.addPart(nvps.get(i).getName(), new StringBody(nvps.get(i).getValue(), contentType));
		}
		HttpEntity reqEntity = builder.build();
		httpPost.setEntity(reqEntity);
		httpPost.addHeader("Accept", accept);
		return httpclient.execute(httpPost);
	}
	
	/**
	 * HTTP提交请求
	 * @param method 请求方法
	 * @param uri 请求路径
	 * @return 请求响应内容
	 * @throws NetworkException
	 * @throws NotFoundException
	 * @throws ResourceAccessException
	 */
	public String submit(String method, String uri) throws NetworkException, NotFoundException, ResourceAccessException{
		// A fresh default client is created per call and closed in the finally below along with
		// the response, so no connection outlives submit.
		CloseableHttpClient httpclient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        try {
        	// Keywords are matched case-sensitively: GET, POST, PUT, DELETE, UPLOAD and POST_JSON.
        	if("GET".equals(method)){
        		response = doGet(httpclient, uri);
        	}else if("POST".equals(method)){
        		response = doPost(httpclient, uri);
        	}else if("PUT".equals(method)){
        		response = doPut(httpclient, uri);
        	}else if("DELETE".equals(method)){
        		response = doDelete(httpclient, uri);
        	}else if("UPLOAD".equals(method)){
        		response = doUpload(httpclient, uri);
        	}else if("POST_JSON".equals(method)){
        		response = doPostJson(httpclient, uri);
        	}
        	try {
        		StatusLine statusLine = response.getStatusLine();
        		int statusCode = statusLine.getStatusCode();
        		HttpEntity entity = response.getEntity();
        		// Any 2xx status returns the body as text, or null when the response carries no
        		// entity.
        		if(statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES){
        			return entity == null ? null : EntityUtils.toString(entity);
        		}else if(statusCode == HttpStatus.SC_NOT_FOUND){
        			// 404 keeps the status code and the response body as the message; every other
        			// status, 3xx included, goes to ResourceAccessException with its code.
        			throw new NotFoundException(statusCode, EntityUtils.toString(entity));
        		}else{
        			throw new ResourceAccessException(statusCode, EntityUtils.toString(entity));
        		}
            } finally {
                response.close();
                httpclient.close();
            }
        } catch (ClientProtocolException e) {
        	// ClientProtocolException extends IOException, so both branches give the same
        	// NetworkException; a failure while reading the body lands here too, while the status
        	// exceptions above pass through.
        	throw new NetworkException("Request [" + uri + "] failed:" + e.getMessage());
        } catch (IOException e) {
        	throw new NetworkException("Request [" + uri + "] failed:" + e.getMessage());
        }
	}
}
