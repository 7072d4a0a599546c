package cn.com.velnelix.util;

import java.util.List;

/**
 * 
 * @desc 字符串工具类
 */
public class StringUtils {
	
	/**
	 * 替换并截取
	 * @param str 字符串
	 * @param open 开始标记
	 * @param close 结束标记
	 * @param replacement each open…close span, marks included, is replaced by it
	 * @param names each span's inner text is appended to it, in order
	 * @return 替换后的字符串
	 */
	public static String replaceAndSubstringsBetween(String str, String open, String close, String replacement, List<String> names) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int begin;
		int end;
		// Close is sought after the end of open, so both may be the same mark. An unclosed open
		// ends the loop and stays as text, e.g. "a{x}b{y" gives "a?b{y" and [x].
		while ((begin = str.indexOf(open, start)) >= 0 && (end = str.indexOf(close, begin + open.length())) >= 0) {
			names.add(str.substring(begin + open.length(), end));
			sb.append(str, start, begin).append(replacement);
			start = end + close.length();
		}
		return sb.append(str.substring(start)).toString();
	}
}
