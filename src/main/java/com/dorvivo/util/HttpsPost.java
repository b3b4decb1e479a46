/*
 * Builds URL-encoded form bodies and posts them to an HTTP or HTTPS endpoint, then parses the
 * reply as a JSON object. buildQuery produces the string that sendPost sends as an
 * application/x-www-form-urlencoded UTF-8 entity. Each sendPost call opens and closes its own
 * client, so calls share no connection state. Failures are logged and reported to the caller as
 * null rather than thrown.
 */
package com.dorvivo.util;

import com.dorvivo.main.Log;

import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 表单方式POST请求（http/https）
 */
public class HttpsPost {

	/**
	 * 组装请求参数 k=v&k=v，值按charset编码，空值不传
	 */
	public static String buildQuery(Map<String, String> params, String charset) throws Exception {
		// Pairs come out in the map's iteration order, and only values are encoded, not keys; for
		// example {a="1 2", b=null, c="x"} with UTF-8 gives "a=1+2&c=x", and an empty map gives
		// "".
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The separator goes only before the second and later kept pairs, so skipped null
			// values leave no leading or doubled '&'.
			if (query.length() > 0) {
				query.append("&");
			}
			// An unknown charset name makes URLEncoder throw, and that exception leaves this
			// method.
			query.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset));
		}
		return query.toString();
	}

	/**
	 * 发送请求，返回JSON结果；状态码不是200时返回null
	 */
	public static JSONObject sendPost(String url, String query) {
		// A new client per call, closed in the finally block whatever the outcome.
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try {
			HttpPost httpPost = new HttpPost(url);
			// Connecting and waiting for data each time out after 120000 ms (two minutes), so a
			// stalled server can block the caller that long per phase.
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000).build();
			httpPost.setConfig(requestConfig);
			httpPost.setEntity(new StringEntity(query, ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
			CloseableHttpResponse res = httpclient.execute(httpPost);
			// Any status other than 200, including other 2xx codes, counts as failure, and the
			// body is not read.
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
				return null;
			}
			// The body is decoded as UTF-8 whatever the response header says; a body that is not a
			// JSON object throws and ends in the catch below as null.
			return JSONObject.fromObject(EntityUtils.toString(res.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.logFile("http通信异常" + e.toString());
			return null;
		} finally {
			// A failure to close is only logged, so it cannot replace the value already chosen for
			// return.
			try {
				httpclient.close();
			} catch (Exception e) {
				Log.logFile("关闭http连接异常" + e.getMessage());
			}
		}
	}
}
