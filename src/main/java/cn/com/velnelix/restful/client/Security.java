package cn.com.velnelix.restful.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * @desc 安全认证: signs the parameters with the secret
 */
public class Security {
	
	private String appkey;
	private String secret;
	
	public Security(String appkey, String secret) {
		this.appkey = appkey;
		this.secret = secret;
	}
	
	public String getAppkey() {
		return appkey;
	}
	
	/**
	 * 签名
	 * @param parameters 参数
	 * @return MD5 of secret + each name and value, sorted by name + secret, as 32 upper-case hex digits
	 */
	public String sign(Map<String, String> parameters) {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(parameters).entrySet()) {
			sb.append(entry.getKey()).append(entry.getValue());
		}
		sb.append(secret);
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
