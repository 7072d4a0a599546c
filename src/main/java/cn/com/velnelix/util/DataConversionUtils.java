package cn.com.velnelix.util;

import java.lang.reflect.Array;

/**
 * 
 * @desc 数据转换工具类
 */
public class DataConversionUtils {
	
	/**
	 * 是否数组
	 * @param obj 对象
	 * @return true for any array, primitive arrays included
	 */
	public static boolean isArray(Object obj) {
		return obj != null && obj.getClass().isArray();
	}
	
	/**
	 * 数组转字符串
	 * @param array 数组
	 * @return the elements joined with ","
	 */
	public static String array2string(Object array) {
		StringBuilder sb = new StringBuilder();
		int len = Array.getLength(array);
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(Array.get(array, i));
		}
		return sb.toString();
	}
}
