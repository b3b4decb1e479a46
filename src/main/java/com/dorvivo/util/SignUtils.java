/*
 * Signs request parameters with a shared secret.
 */
package com.dorvivo.util;

import com.dorvivo.main.Log;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

/**
 * 接口签名：参数名排序后 secret+key1+value1+key2+value2...+secret 取SHA-1，大写十六进制
 */
public class SignUtils {

	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		String[] keys = params.keySet().toArray(new String[0]);
		// Keys sort in natural String order, so uppercase letters come before lowercase; for {b=2,
		// a=1} and secret s the hashed text is sa1b2s.
		Arrays.sort(keys);
		for (String key : keys) {
			String value = params.get(key);
			// Null values drop out with their key, while an empty value still adds its key.
			if (value != null) {
				sb.append(key).append(value);
			}
		}
		sb.append(secret);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = md.digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The 20 digest bytes become 40 hex characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.logFile("签名失败：" + e.getMessage());
			return "";
		}
	}
}
