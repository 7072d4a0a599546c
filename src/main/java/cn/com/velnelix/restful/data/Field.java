/*
 * Holds a named value with descriptive metadata, keeping a short type label derived from the
 * value's runtime class.
 */
package cn.com.velnelix.restful.data;

public class Field<K, V> {
	private K name;
	private String comment;
	private String dataType;
	private int length;
	private V value;

	public Field() {

	}

	public Field(K name, V value) {
		super();
		this.name = name;
		this.value = value;
		// The label is computed from the initial value, and setValue recomputes it.
		this.dataType = getType(value);
	}

	public K getName() {
		return name;
	}

	public void setName(K name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
		// Recomputing here means a label set through setDataType lasts only until the next
		// setValue.
		this.dataType = getType(value);
	}

	/**
	 * Maps by runtime class name: Integer 5 gives "int", an int[] ("[I") gives "int[]", other
	 * classes such as Long give their full name, and null gives "null".
	 */
	public String getType(V value) {
		String className = "null";
		if (value != null) {
			className = value.getClass().getName();
			if ("java.lang.String".equals(className)) {
				return "string";
			} else if ("java.lang.Integer".equals(className)) {
				return "int";
			} else if ("java.lang.Boolean".equals(className)) {
				return "boolean";
			} else if ("java.lang.Double".equals(className)) {
				return "double";
			} else if ("[Ljava.lang.String;".equals(className)) {
				return "string[]";
			} else if ("[I".equals(className)) {
				return "int[]";
			} else if ("[Z".equals(className)) {
				return "boolean[]";
			} else if ("[D".equals(className)) {
				return "double[]";
			}
		}
		return className;
	}
}
