/*
 * Wraps a string so toString returns it unchanged, null included.
 */
package cn.com.velnelix.restful.data;

public class RESTString {
	String content = null;
	public RESTString(String content)
	{
		this.content = content;
	}
	public String toString()
	{
		return content;
	}
}
