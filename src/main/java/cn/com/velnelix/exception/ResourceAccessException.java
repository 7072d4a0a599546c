package cn.com.velnelix.exception;

public class ResourceAccessException extends RESTfulException{

	public ResourceAccessException(int code, String msg) {
		super(code, msg);
	}
	
	public ResourceAccessException(Throwable target) {
		super(404, target);
	}
	
	public ResourceAccessException(String msg) {
		super(404, msg);
	}
	
	public ResourceAccessException(Exception e) {
		super(404, e);
	}
}
