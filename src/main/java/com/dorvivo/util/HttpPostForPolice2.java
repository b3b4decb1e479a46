/*
 * Fetches pending police-upload command records from a remote HTTPS service, reports each
 * command's outcome back, and downloads a scanned picture, all for the one hotel group and hotel
 * read from config. Every call builds a parameter map with hotelGroupId and hotelId, adds appKey
 * and the current sessionId from ApiSessionIdQuartz, signs the map with SignUtils using the app
 * secret, adds the sign, and posts the encoded query through HttpsPost. A response counts as
 * success only when its resultCode is "0". Exceptions are logged and swallowed, so callers get an
 * empty list, false or an empty string instead of an error.
 */
package com.dorvivo.util;

import com.dorvivo.dto.PoliceUploadDto;
import com.dorvivo.main.Config;
import com.dorvivo.main.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class HttpPostForPolice2 {
	/**
	 * Read once at class load; each method below overwrites this shared static with the base URL
	 * plus its own endpoint path, so after any call it holds the last endpoint used.
	 */
	public static String url=Config.getconfig("URL");// 远程请求服务器地址
	public static String hotelGroupId = Config.getconfig("hotelGroupId"); // 企业号
	public static String hotelId = Config.getconfig("hotelId");// 连锁中的门店ID
	/**
	 * Both values are parsed at class load, so a non-numeric config entry throws
	 * NumberFormatException and the class cannot initialise.
	 */
	public static int retryNum=Integer.parseInt(Config.getconfig("retryNum"));
	public static int pageSize=Integer.parseInt(Config.getconfig("pageSize"));

	/**
	 * Requests the next page of commands (page size and retry count from config). Returns only the
	 * records that converted to PoliceUploadDto, and an empty list on a null response, a non-zero
	 * resultCode or any exception.
	 */
	public static ArrayList<PoliceUploadDto> getPoliceCMDListFromHTTP() throws Exception {
		ArrayList<PoliceUploadDto> arrayList = new ArrayList<PoliceUploadDto>();
		
		try {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("hotelGroupId", hotelGroupId);
			params.put("hotelId", hotelId);
			params.put("retryNum", Integer.toString(retryNum));
			params.put("pageSize", Integer.toString(pageSize));//条数
			params.put("appKey", ApiSessionIdQuartz.appKey);
			params.put("sessionId", ApiSessionIdQuartz.getSessionid());
			// The signature covers every entry added so far and not the sign itself, so any
			// parameter added after this line would be sent unsigned.
			String sign = SignUtils.sign(params, ApiSessionIdQuartz.appSecret);
			params.put("sign", sign);
		    url=Config.getconfig("URL")+"/id/policeUpload";
			// 发送请求
			JSONObject jsonResult = HttpsPost.sendPost(url, HttpsPost.buildQuery(params, "utf-8"));
			if (jsonResult != null) {
				
				Log.logFile("jsonResult=" + jsonResult.toString());
				// json-lib's getString throws when the key is absent, so a response without
				// resultCode ends in the outer catch and returns the empty list.
				String resultCode = jsonResult.getString("resultCode");
				
				if (resultCode.equals("0")) {
					 JSONArray jsonList = jsonResult.getJSONArray("result");
					 PoliceUploadDto pud;// 声明javabean实体对象
					 
					 for(int i=0;i<jsonList.size();i++){
						 JSONObject jsonObject =jsonList.getJSONObject(i);
						 // The inner try lets one record that fails bean conversion be logged and
						 // skipped while the remaining records are still returned.
						 try {
							pud = (PoliceUploadDto) JSONObject.toBean(jsonObject,PoliceUploadDto.class);
							arrayList.add(pud);
						 } catch (Exception e) {
							Log.logFile("json转换异常 : " + e.toString());
						 }
						 
					}
				} else {
					Log.logFile("获取命令数据集失败:");
				}
			} else {
				Log.logFile("获取命令数据集失败,jsonResult is null");
			}
		} catch (Exception e) {
			Log.logFile("http通信异常"+e.getMessage());
			Log.logFile("http通信异常"+e.toString());
		}
		return arrayList;
	}
	
	/**
	 * Same request and parsing flow as the paged fetch, but it sends the given orderNo to the
	 * by-order endpoint and fixes retryNum and pageSize at 999 instead of the configured values.
	 */
	public static ArrayList<PoliceUploadDto> getPoliceCMDListByAccnt(String orderNo) throws Exception {
		ArrayList<PoliceUploadDto> arrayList = new ArrayList<PoliceUploadDto>();
		
		try {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("hotelGroupId", hotelGroupId);
			params.put("hotelId", hotelId);
			params.put("orderNo", orderNo);
			params.put("retryNum", "999");
			params.put("pageSize", "999");//条数
			
			params.put("appKey", ApiSessionIdQuartz.appKey);
			params.put("sessionId", ApiSessionIdQuartz.getSessionid());
			String sign = SignUtils.sign(params, ApiSessionIdQuartz.appSecret);
			params.put("sign", sign);
		    url=Config.getconfig("URL")+"/id/policeUploadByOrderNo";
			// 发送请求
			JSONObject jsonResult = HttpsPost.sendPost(url, HttpsPost.buildQuery(params, "utf-8"));
			if (jsonResult != null) {
				
				Log.logFile("jsonResult=" + jsonResult.toString());
				String resultCode = jsonResult.getString("resultCode");
				
				if (resultCode.equals("0")) {
					 JSONArray jsonList = jsonResult.getJSONArray("result");
					 PoliceUploadDto pud;// 声明javabean实体对象
					 
					 for(int i=0;i<jsonList.size();i++){
						 JSONObject jsonObject =jsonList.getJSONObject(i);
						 try {
							pud = (PoliceUploadDto) JSONObject.toBean(jsonObject,PoliceUploadDto.class);
							arrayList.add(pud);
						 } catch (Exception e) {
							Log.logFile("json转换异常 : " + e.toString());
						 }
						 
					}
				} else {
					Log.logFile("获取命令数据集失败:");
				}
			} else {
				Log.logFile("获取命令数据集失败,jsonResult is null");
			}
		} catch (Exception e) {
			Log.logFile("http通信异常"+e.getMessage());
			Log.logFile("http通信异常"+e.toString());
		}
		return arrayList;
	}

	/**
	 * Reports the outcome of one command and returns true only when the server answers with
	 * resultCode "0". A null id throws at toString and is caught, so the method returns false.
	 */
	public static boolean updateCMD(Long id,String sta,String retryNum,String response) throws Exception {
		boolean b=false;
		try {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("hotelGroupId", hotelGroupId);
			params.put("hotelId", hotelId);
			// The command id is sent under the key "accnt".
			params.put("accnt", id.toString());
			// Optional fields are sent only when non-null and non-empty, so passing "" leaves that
			// key out of both the request and the signature.
			if(sta!=null&&!"".equals(sta)){
				params.put("sta", sta);//状态
			}
			if(retryNum!=null&&!"".equals(retryNum)){
				params.put("retryNum", retryNum);
			}
			if(response!=null&&!"".equals(response)){
				params.put("response", response);
			}

			params.put("appKey", ApiSessionIdQuartz.appKey);
			params.put("sessionId", ApiSessionIdQuartz.getSessionid());
			String sign = SignUtils.sign(params, ApiSessionIdQuartz
					.appSecret);
			params.put("sign", sign);
			url=Config.getconfig("URL")+"/id/updatePoliceUpload";
			// 发送请求
			JSONObject jsonResult = HttpsPost.sendPost(url, HttpsPost
					.buildQuery(params, "UTF-8"));// 请求
			if (jsonResult != null) {
				String resultCode = jsonResult.getString("resultCode");
				Log.logFile("resultCode=" + resultCode);
				if (jsonResult.getString("resultCode").equals("0")) {
					b=true;
				} else {
					b=false;
					Log.logFile("get fail");
				}
			}else{
				b=false;
				Log.logFile("修改命令失败,jsonResult is null");
			}
		} catch (Exception e) {
			b=false;
			Log.logFile("http通信异常"+e.getMessage());
			Log.logFile("http通信异常"+e.toString());
		}
		return b;
	}
	
	/**
	 * Downloads the picture with the given id and returns the "result" string, or "" on failure.
	 */
	public static String getPic(Long photoPic) throws Exception {
		String picBase64 ="";
		
		try {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("hotelGroupId", hotelGroupId);
			params.put("hotelId", hotelId);
			params.put("id", photoPic.toString());
			params.put("appKey", ApiSessionIdQuartz.appKey);
			params.put("sessionId", ApiSessionIdQuartz.getSessionid());
			String sign = SignUtils.sign(params, ApiSessionIdQuartz.appSecret);
			params.put("sign", sign);
		    url=Config.getconfig("URL")+"/id/policeUploadScanPic";
			// 发送请求
			JSONObject jsonResult = HttpsPost.sendPost(url, HttpsPost.buildQuery(params, "UTF-8"));
			
				// With a null response this call throws, and the catch returns the empty string
				// like any other failure.
				String resultCode = jsonResult.getString("resultCode");
				Log.logFile("resultCode=" + resultCode);
				
				if (jsonResult.getString("resultCode").equals("0")) {
					Log.logFile("get success");					
					if(jsonResult.get("result") !=null ){
						picBase64=jsonResult.getString("result");
						if(picBase64!=null&& picBase64.length()>0){
							// This logs the whole picture string.
							Log.logFile(picBase64);
						}						
					}else{
						Log.logFile("没有头像数据");
					}
				} else {
					Log.logFile("get fail");
				}		
		} catch (Exception e) {
			Log.logFile("http通信异常"+e.getMessage());
			Log.logFile("http通信异常"+e.toString());
		}
		return picBase64;
	}

}
