package cn.com.velnelix.core;

/**
 * 
 * @desc 资源方法参数: where its value comes from (PATH, or the request when unset)
 */
public class EasyParameter {
	
	private String name;
	private Class<?> type;
	private String source;
	private int sourceIndex;
	
	public EasyParameter(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public Class<?> getType() {
		return type;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public int getSourceIndex() {
		return sourceIndex;
	}
	
	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}
}
