package cn.com.velnelix.exception;

public class NotFoundException extends RESTfulException{

	public NotFoundException(int code, String msg) {
		super(code, msg);
	}
	
	public NotFoundException(Throwable target) {
		super(404, target);
	}
	
	public NotFoundException(String msg) {
		super(404, msg);
	}
	
	public NotFoundException(Exception e) {
		super(404, e);
	}
}
