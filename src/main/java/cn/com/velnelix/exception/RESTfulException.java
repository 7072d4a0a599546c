/*
 * Base checked exception holding an error code; an argument typed Exception becomes the standard
 * cause, while one typed Throwable is kept only in target.
 */
package cn.com.velnelix.exception;

public class RESTfulException extends Exception {
	
	private int code;
	private Throwable target;
	
	public RESTfulException(int code, Throwable target) {
		this.code = code;
		this.target = target;
	}

	public RESTfulException(int code, String msg) {
		super(msg);
		this.code = code;
	}
	
	public RESTfulException(int code, Exception e) {
		super(e);
		this.code = code;
	}
	
	public int getErrorCode(){
		return code;
	}
	
	public Throwable getTargetException(){
		return target;
	}

}
