/*
 * Field subtype that adds no members, only matching constructors.
 */
package cn.com.velnelix.restful.data;

public class Parameter<K,V> extends Field<K,V> {
	public Parameter()
	{
	}
	public Parameter(K name,V parameterValue){
		super(name,parameterValue);
	}
}
