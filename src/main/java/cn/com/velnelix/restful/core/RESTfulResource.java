/*
 * Binds a reflected method to a URL path template and supplies its arguments from an HTTP request.
 * The constructor turns the template into a regex path and marks each method parameter whose name
 * matches a placeholder as coming from a numbered path fragment. Before execution, setResourcePath
 * must receive the concrete request path, whose split fragments share indexes with the template.
 * execute then asks getValue for each parameter in order, reading a path fragment or request data
 * by declared type, and passes the resulting array to the inherited execute.
 */
package cn.com.velnelix.restful.core;

import cn.com.velnelix.core.EasyParameter;
import cn.com.velnelix.core.EasyResource;
import cn.com.velnelix.core.EasyService;
import cn.com.velnelix.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RESTfulResource extends EasyResource {
	/**
	 * Fragment text that replaces each placeholder; the constructor also detects placeholder
	 * fragments by exact equality with it.
	 */
	private final String regex = "[A-Za-z0-9_.]+";
	private String regexPath;
	private String resourcePath;
	private String[] resourcePathFragments;
	
	public RESTfulResource(EasyService service,String path,Method method){
		super(service,path,method);
		// Without parameters nothing can come from the path, so the template is kept verbatim as
		// the regex path.
		if(this.getParameters() != null)
		{
			// Replace each {name} placeholder with the regex and remember which path fragment it occupies
			List<String> pathParameterNames = new ArrayList<String>();
			this.regexPath = StringUtils.replaceAndSubstringsBetween(this.getPath(), "{", "}", regex,pathParameterNames);
			// split on "/" keeps a leading empty element, so for "/user/{id}" the fragments are
			// "", "user" and the regex, giving id index 2, which matches "42" in a resource path
			// "/user/42".
			String[] pathFragments = regexPath.split("/");
			List<Integer> pathParameterIndex = new ArrayList<Integer>();
			int len = pathFragments.length;
			for(int i = 0 ; i < len ; i ++)
			{
				// Only fragments made entirely of a placeholder match; the j-th match is paired
				// with the j-th collected name below, so both lists must line up in order.
				if(regex.equals(pathFragments[i]))
				{
					pathParameterIndex.add(i);
				}
			}
			len = this.getParameters().length;
			for(int i = 0 ; i < len ; i++)
			{
				EasyParameter parameter = this.getParameter(i);
				int size = pathParameterNames.size();
				for(int j = 0 ; j < size ; j ++)
				{
					if(parameter.getName().equals(pathParameterNames.get(j)))
					{
						// Parameters with no matching placeholder keep their existing source and
						// are later read from the request.
						parameter.setSource("PATH");
						parameter.setSourceIndex(pathParameterIndex.get(j));
						break;
					}
				}
			}
		}
		else
		{
			this.regexPath = this.getPath();
		}
	}

	public String getRegex() {
		return regex;
	}
	public String getRegexPath() {
		return regexPath;
	}
	public String getResourcePath() {
		return resourcePath;
	}
	/**
	 * Splitting by the same "/" rule as the constructor makes fragment indexes agree with the
	 * template; this must run before getValue reads any PATH parameter.
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
		this.setResourcePathFragments(resourcePath.split("/"));
	}
	public String[] getResourcePathFragments() {
		return resourcePathFragments;
	}
	public void setResourcePathFragments(String[] resourcePathFragments) {
		this.resourcePathFragments = resourcePathFragments;
	}
	/**
	 * Chooses a conversion by declared type only; a PATH parameter may be String, int, double,
	 * float or boolean, and any other type throws IllegalArgumentException.
	 */
	public Object getValue(EasyParameter parameter,HttpServletRequest request){
		if("PATH".equals(parameter.getSource()))
		{
			if(parameter.getType().equals(String.class))
			{
				return resourcePathFragments[parameter.getSourceIndex()];
			}
			else if(parameter.getType().equals(int.class))
			{
				// A fragment that is not a valid number throws NumberFormatException.
				return Integer.parseInt(resourcePathFragments[parameter.getSourceIndex()]);
			}
			else if(parameter.getType().equals(double.class))
			{
				return Double.parseDouble(resourcePathFragments[parameter.getSourceIndex()]);
			}
			else if(parameter.getType().equals(float.class))
			{
				return Float.parseFloat(resourcePathFragments[parameter.getSourceIndex()]);
			}
			else if(parameter.getType().equals(boolean.class))
			{
				return Boolean.parseBoolean(resourcePathFragments[parameter.getSourceIndex()]);
			}
			else
			{
				throw new IllegalArgumentException("RESTfulResource's parameter type is wrong");
			}
		}
		else
		{
			if(parameter.getType().equals(String.class))
			{
				// A missing String parameter yields null, whereas the numeric branches below
				// throw.
				return request.getParameter(parameter.getName());
			}
			else if(parameter.getType().equals(int.class))
			{
				String value = request.getParameter(parameter.getName());
				if(value == null)
				{
					throw new IllegalArgumentException("Integer type parameter " + parameter.getName() + " is null");
				}
				else
				{
					return Integer.parseInt(value);
				}
			}
			else if(parameter.getType().isArray())
			{
				// Checked before the numeric types; returns the raw String[] from the request.
				return request.getParameterValues(parameter.getName());
			}
			else if(parameter.getType().equals(double.class))
			{
				String value = request.getParameter(parameter.getName());
				if(value == null)
				{
					throw new IllegalArgumentException("Double type parameter " + parameter.getName() + " is null");
				}
				else
				{
					return Double.parseDouble(value);
				}
			}
			else if(parameter.getType().equals(float.class))
			{
				String value = request.getParameter(parameter.getName());
				if(value == null)
				{
					throw new IllegalArgumentException("Float type parameter " + parameter.getName() + " is null");
				}
				else
				{
					return Float.parseFloat(value);
				}	
			}
			else if(parameter.getType().equals(HttpServletRequest.class))
			{
				return request;
			}
			else if(parameter.getType().equals(HttpSession.class))
			{
				return request.getSession();
			}
			else if(parameter.getType().equals(Map.class))
			{
				// Single-valued entries are flattened, so ?a=1&b=2&b=3 becomes {a="1",
				// b=["2","3"]}.
				Map requestMap = request.getParameterMap();
				Map parameterMap = new HashMap();
				for(Object key : requestMap.keySet())
				{
					String[] parameterValues = (String[])requestMap.get(key);
					if(parameterValues.length == 1)
					{
						parameterMap.put(key, parameterValues[0]);
					}
					else
					{
						parameterMap.put(key, parameterValues);
					}
				}
				return parameterMap;
			}
			else
			{
				throw new IllegalArgumentException("RESTfulResource's parameter type is wrong");
			}
		}
	}
	public Object execute(HttpServletRequest request) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
	    // Stays null when the method declares no parameters.
	    Object[] arguments = null;
	    if(this.getParameters() != null)
	    {
	    	arguments = new Object[this.getParameters().length];
	    	for(int i = 0 , len = this.getParameters().length ; i < len ; i ++)
		    {
	    		// Arguments follow declared parameter order, matching the reflected method's
	    		// signature.
	    		arguments[i] = getValue(this.getParameter(i),request);
		    }
	    }
	    return execute(arguments);
	}

	
}
