/*
 * Checked exception used for JSON and reflection conversion failures; every constructor fixes
 * error code 1900.
 */
package cn.com.velnelix.exception;

public class DataConversionException  extends RESTfulException{

	public DataConversionException(Throwable target) {
		super(1900, target);
	}
	
	public DataConversionException(String msg) {
		super(1900, msg);
	}
	
	public DataConversionException(Exception e) {
		super(1900, e);
	}
}
