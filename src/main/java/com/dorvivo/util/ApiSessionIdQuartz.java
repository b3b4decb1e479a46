/*
 * Obtains and caches a shared API session id for calls to the ipmsgroup router endpoint.
 * Credentials and the base address are read from Config into static fields when the class loads.
 * getSessionid logs in only when no id is cached and stores the result in the static sessionid.
 * refresh sends whatever sessionid holds, including null if no login has succeeded yet.
 * ApiSessionIdTimer's run method calls refresh. Both requests sign their parameter map with
 * appSecret and post it as a UTF-8 query.
 */
package com.dorvivo.util;

import com.dorvivo.main.Config;
import com.dorvivo.main.Log;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class ApiSessionIdQuartz {
	/**
	 * These config values are read once at class load. The instance setters below overwrite the
	 * shared statics, so a change made through any instance affects every caller and every later
	 * login.
	 */
	public static String hotelGroupCode = Config.getconfig("hotelGroupCode");
	public String method;
	public String v;
	public String format;
	public String local;
	public static String appKey = Config.getconfig("appKey");
	public static String appSecret = Config.getconfig("appSecret");
	public static String usercode = Config.getconfig("usercode");
	public static String password = Config.getconfig("password");
	public String sign;
	public static String ipmsgroup = Config.getconfig("ipmsgroup");

	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		ApiSessionIdQuartz.appKey = appKey;
	}

	/**
	 * Cached session id shared by all callers. It is set by login on success or by setSessionid
	 * and never cleared here, so a failed refresh leaves the old value in place.
	 */
	public static String sessionid;

	public static void setSessionid(String sessionid) {
		ApiSessionIdQuartz.sessionid = sessionid;
	}

	public String getHotelGroupCode() {
		return hotelGroupCode;
	}

	public void setHotelGroupCode(String hotelGroupCode) {
		ApiSessionIdQuartz.hotelGroupCode = hotelGroupCode;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		ApiSessionIdQuartz.appSecret = appSecret;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		ApiSessionIdQuartz.usercode = usercode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		ApiSessionIdQuartz.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getIpmsgroup() {
		return ipmsgroup;
	}

	public void setIpmsgroup(String ipmsgroup) {
		ApiSessionIdQuartz.ipmsgroup = ipmsgroup;
	}

	/**
	 * 登录
	 */
	private static void login(){
		// Builds the user.login parameters, signs them and posts them to ipmsgroup + "/router". On
		// resultCode "0" it stores resultInfo as sessionid; every other path only logs and leaves
		// sessionid unchanged.
		Log.logFile("登录获取session");

		Map<String, String> params = new HashMap<String, String>();
		params.put("hotelGroupCode", hotelGroupCode);
		params.put("password", password);
		params.put("usercode", usercode);
		params.put("method", "user.login");
		params.put("v", "3.0");
		params.put("format", "json");
		params.put("local","zh_CN");
		params.put("appKey", appKey);
		// The signature is computed before "sign" is put into the map, so it covers the eight
		// other parameters but not itself.
		String sign = SignUtils.sign(params, appSecret);
		params.put("sign", sign);

		String url = ipmsgroup + "/router";
		JSONObject jsonResult = null;

		try {

			jsonResult = HttpsPost.sendPost(url, HttpsPost.buildQuery(params, "UTF-8"));
			if (jsonResult != null) {
				Log.logFile("jsonResult=" + jsonResult.toString());

				String resultCode = jsonResult.getString("resultCode");
				String resultMsg = jsonResult.getString("resultMsg");
				Log.logFile("resultCode=" + resultCode);
				Log.logFile("resultMsg=" + resultMsg);
				if ("0".equals(resultCode)) {
					String resultInfo = jsonResult.getString("resultInfo");
					sessionid = resultInfo;
					
				} else {
					Log.logFile("登录获取session失败:"+resultMsg);
				}
			} else {
				Log.logFile("登录获取session失败,jsonResult is null.");
			}
		} catch (Exception e) {
			Log.logFile("登录获取session发生异常" + e.getMessage());
		}
	}

	/**
	 * 刷新
	 */
	public static void refresh(){
		// Signs the cached sessionid the same way login signs its parameters. The outcome is only
		// logged and sessionid is not modified, even on failure.
		Log.logFile("刷新session");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionid);
		params.put("method", "user.refresh");
		params.put("v", "3.0");
		params.put("format", "xml");
		params.put("local","zh_CN");
		params.put("appKey", appKey);
		String sign = SignUtils.sign(params, appSecret);
		params.put("sign", sign);

		String url = ipmsgroup + "/router";
		JSONObject jsonResult = null;
		try {
			jsonResult = HttpsPost.sendPost(url, HttpsPost.buildQuery(params, "UTF-8"));
			if (jsonResult != null) {
				String resultCode = jsonResult.getString("resultCode");
				String resultMsg = jsonResult.getString("resultMsg");
				String resultInfo = jsonResult.getString("resultInfo");
				Log.logFile("resultCode=" + resultCode);
				Log.logFile("resultMsg=" + resultMsg);
				Log.logFile("resultInfo=" + resultInfo);
				if ("0".equals(resultCode)) {
					Log.logFile("刷新session成功");
				} else {
					Log.logFile("刷新session失败");
				}
			} else {
				Log.logFile("刷新session失败,jsonResult is null.");
			}
		} catch (Exception e) {
			Log.logFile("刷新session发生异常" + e.getMessage());
		}
	}

	public static String getSessionid() {
		// With no appSecret configured, authentication is skipped and "" is returned without any
		// request.
		if(appSecret == null || "".equals(appSecret)){
			Log.logFile("没有配置appSecret，跳过接口认证。");
			return "";
		}
		// Login runs only when no id is cached, so a non-empty old id is returned as is. If login
		// fails, the caller gets the null or empty value.
		if (sessionid == null || "".equals(sessionid)) {
			Log.logFile("发现sessionid为空");
			login();
		}

		return sessionid;
	}
}
