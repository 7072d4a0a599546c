/*
 * Checked exception for failed HTTP transport; every constructor fixes error code 1900, as
 * DataConversionException does.
 */
package cn.com.velnelix.exception;

public class NetworkException extends RESTfulException{

	public NetworkException(Throwable target) {
		super(1900, target);
	}
	
	public NetworkException(String msg) {
		super(1900, msg);
	}
	
	public NetworkException(Exception e) {
		super(1900, e);
	}
}
