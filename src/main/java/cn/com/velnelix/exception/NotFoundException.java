/*
 * Checked exception for 404 responses: the one-argument constructors fix the code at HTTP 404,
 * while the two-argument form takes any code.
 */
package cn.com.velnelix.exception;

import org.apache.http.HttpStatus;

public class NotFoundException extends RESTfulException{

	public NotFoundException(int code, String msg) {
		super(code, msg);
	}
	
	public NotFoundException(Throwable target) {
		super(HttpStatus.SC_NOT_FOUND, target);
	}
	
	public NotFoundException(String msg) {
		super(HttpStatus.SC_NOT_FOUND, msg);
	}
	
	public NotFoundException(Exception e) {
		super(HttpStatus.SC_NOT_FOUND, e);
	}
}
