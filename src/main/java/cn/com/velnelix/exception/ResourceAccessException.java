/*
 * Checked exception for non-404 error responses; its one-argument constructors default the code to
 * HTTP 404, and the two-argument form sets any code.
 */
package cn.com.velnelix.exception;

import org.apache.http.HttpStatus;

public class ResourceAccessException extends RESTfulException{

	public ResourceAccessException(int code, String msg) {
		super(code, msg);
	}
	
	public ResourceAccessException(Throwable target) {
		super(HttpStatus.SC_NOT_FOUND, target);
	}
	
	public ResourceAccessException(String msg) {
		super(HttpStatus.SC_NOT_FOUND, msg);
	}
	
	public ResourceAccessException(Exception e) {
		super(HttpStatus.SC_NOT_FOUND, e);
	}
}
