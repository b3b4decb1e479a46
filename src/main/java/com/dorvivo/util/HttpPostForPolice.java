/*
 * Talks to a police-upload HTTP service under url + "/id/...". One call fetches a page of pending
 * upload commands, one reports a command's new status, retry count and response, and one fetches a
 * scanned picture. Each method puts its parameters in the URL and posts with no body, a text/json
 * content type and a fresh client. Only HTTP 200 with resultCode "0" counts as success. Errors are
 * caught, logged and turned into null or false.
 */
package com.dorvivo.util;

import com.dorvivo.dto.PoliceUploadDto;
import com.dorvivo.main.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpPostForPolice {
	private static final String CONTENT_TYPE_TEXT_JSON = "text/json";

	/**
	 * Returns the commands as PoliceUploadDto objects, or an empty list when the result array is
	 * empty. It returns null on a transport, status or parse failure or on a non-zero resultCode,
	 * so callers must tell null apart from empty.
	 */
	public static ArrayList<PoliceUploadDto> getPoliceCMDListFromHTTP(String url,Long hotelGroupId,Long hotelId,int retryNum,
		int pageSize) throws Exception {
		try {
			url = url + "/id/policeUpload?hotelGroupId=" + hotelGroupId+"&hotelId="+hotelId+"&retryNum="+retryNum+"&pageSize="+pageSize;
			// Decoding the finished URL turns any %XX escapes in url into raw characters and any
			// '+' into a space; the numeric parameters are unaffected.
			url = URLDecoder.decode(url, "UTF-8");
			Log.logFile("获取cmd列表：url=" + url);
			CloseableHttpClient httpclient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(url);
			// 120000 ms gives both the connect and the read timeout two minutes.
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000)
					.build();
			httpPost.setConfig(requestConfig);
			httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);
			

			CloseableHttpResponse res = httpclient.execute(httpPost);
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
				httpclient.close();
				return null;
			}
			String responseBody = "";
			try {
				responseBody = EntityUtils.toString(res.getEntity(), "UTF-8");

				Log.logFile("jsonResult=" + responseBody);
				JSONObject jsonResult = JSONObject.fromObject(responseBody);

				httpclient.close();
				// getString throws when resultCode is absent, and the catch below turns that into
				// null.
				String resultCode = jsonResult.getString("resultCode");
				Log.logFile("resultCode=" + resultCode);
				if (resultCode.equals("0")) {
					JSONArray array = jsonResult.getJSONArray("result"); 
					PoliceUploadDto pud = null;
					ArrayList<PoliceUploadDto> arrayList = new ArrayList<PoliceUploadDto>();
					// An element that fails to map onto PoliceUploadDto is logged and skipped, so
					// the list can be shorter than the array. For example, three elements with one
					// bad one give two DTOs.
					for (int i = 0; i < array.size(); i++) {
						
						try {
							pud = (PoliceUploadDto)JSONObject.toBean(array.getJSONObject(i), PoliceUploadDto.class);
							 arrayList.add(pud);
						} catch (Exception e) {
							Log.logFile("json转换异常 : "+e.toString());
						}
					}
					   return arrayList;
					
				} else {
					Log.logFile("get fail");
					return null;
				}
			} catch (Exception e) {
				Log.logFile("解析返回数据异常 : " + e.getMessage());
				Log.logFile("解析返回数据异常 : " + e.toString());
				
				return null;
			}
		} catch (Exception e) {
			Log.logFile("http通信异常" + e.getMessage());
			Log.logFile("http通信异常" + e.toString());
			return null;

		}

	}
	
	/**
	 * Reports the outcome for command id, which is sent as accnt. sta and retryNum are appended
	 * only when non-empty; true means HTTP 200 with resultCode "0".
	 */
	public static boolean updateCMD(String url,Long hotelGroupId,Long hotelId,Long id , String sta, String retryNum
			, String response) throws Exception { 
		try {
			url = url + "/id/updatePoliceUpload?hotelGroupId=" + hotelGroupId+"&hotelId="+hotelId
					+"&accnt="+ id ;
			if (sta != null && !"".equals(sta)) {
				url += "&sta="+sta; 
			}
			if (retryNum != null && !"".equals(retryNum)) {
				url += "&retryNum="+retryNum;
			}
			// The decode runs before response is appended, so the encoded response survives
			// intact. For example, "a b&c" is sent as a+b%26c, and its & does not start a new
			// parameter.
			url = URLDecoder.decode(url, "UTF-8");
			if (response != null && !"".equals(response)) {
				url += "&response="+URLEncoder.encode(response, "UTF-8");
			}
			Log.logFile("修改状态,次数,备注：url=" + url);
			CloseableHttpClient httpclient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(url);
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000)
					.build();
			httpPost.setConfig(requestConfig);
			httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);
			

			CloseableHttpResponse res = httpclient.execute(httpPost);
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
				httpclient.close();
				return false;
			}
			String responseBody = "";
			try {
				responseBody = EntityUtils.toString(res.getEntity(), "UTF-8");

				Log.logFile("jsonResult=" + responseBody);
				JSONObject jsonResult = JSONObject.fromObject(responseBody);

				httpclient.close();
				String resultCode = jsonResult.getString("resultCode"); 
				Log.logFile("resultCode=" + resultCode);
				if (resultCode.equals("0")) {
					
					   return true;
					
				} else {
					Log.logFile("get fail");
					return false;
				}
			} catch (Exception e) {
				Log.logFile("解析返回数据异常 : " + e.getMessage());
				Log.logFile("解析返回数据异常 : " + e.toString());
				
				return false;
			}
		} catch (Exception e) {
			Log.logFile("http通信异常" + e.getMessage());
			Log.logFile("http通信异常" + e.toString());
			return false;

		}

	} 
	
	/**
	 * Requests the scanned picture whose id is photoPic. It returns only a success flag and logs
	 * the Base64 text instead of returning it.
	 */
	public static boolean getPic(String url,Long hotelGroupId,Long hotelId,Long photoPic) throws Exception { 
		try {
			url = url + "/id/policeUploadScanPic?hotelGroupId=" + hotelGroupId+"&hotelId="+hotelId
					+"&id="+ photoPic ; 
			url = URLDecoder.decode(url, "UTF-8");
			Log.logFile("获取头像：url=" + url);
			CloseableHttpClient httpclient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(url);
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000)
					.build();
			httpPost.setConfig(requestConfig);
			httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);
			

			CloseableHttpResponse res = httpclient.execute(httpPost);
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
				httpclient.close();
				return false;
			}
			String responseBody = "";
			try {
				responseBody = EntityUtils.toString(res.getEntity(), "UTF-8");

				Log.logFile("jsonResult=" + responseBody);
				JSONObject jsonResult = JSONObject.fromObject(responseBody);

				httpclient.close();
				String resultCode = jsonResult.getString("resultCode"); 
				Log.logFile("resultCode=" + resultCode);
				if (resultCode.equals("0")) {
					Log.logFile("get success");
					// resultCode "0" counts as success whether or not a result is present, so true
					// does not mean picture data arrived.
					if (jsonResult.get("result")!=null) {
						String picBase64 = jsonResult.getString("result");
						if(picBase64!=null&&picBase64.length()>0) {
							Log.logFile(picBase64);
						}
						return true;
						
					} else {
						Log.logFile("没有头像数据");
						return true;
					}
					
				} else {
					Log.logFile("get fail");
					return false;
				}
			} catch (Exception e) {
				Log.logFile("解析返回数据异常 : " + e.getMessage());
				Log.logFile("解析返回数据异常 : " + e.toString());
				
				return false;
			}
		} catch (Exception e) {
			Log.logFile("http通信异常" + e.getMessage());
			Log.logFile("http通信异常" + e.toString());
			return false;

		}

	}
}
