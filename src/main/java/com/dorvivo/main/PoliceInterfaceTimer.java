/*
 * Polls a PMS server over HTTP. On each timer tick it reads connection and paging settings from
 * Config and fetches pending police-upload commands as PoliceUploadDto objects. For each command
 * it posts a status and retry update, then requests the guest's photo. All three calls append a
 * query string to the configured base URL and POST it with a text/json content type and 120-second
 * timeouts. Only a 200 reply whose JSON resultCode is "0" counts as success. Errors are logged and
 * returned as null or false instead of being thrown.
 */
package com.dorvivo.main;

import com.dorvivo.dto.PoliceUploadDto;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimerTask;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Runs as a TimerTask; TimerThread schedules one instance every two minutes when
 * policeInterfaceType is PoliceInterfaceTimer.
 */
public class PoliceInterfaceTimer extends TimerTask {
    //定义上次轮询是否仍在处理中
	public boolean processing = false;
	
    /**
     * 从PMS获取接口CMD命令，并下载图片数据
     */
    public void run() {
        Log.logFile("***********************PoliceInterface loop******************************");
        // The processing flag is set only once a non-empty list has arrived, and it is cleared
        // after the loop over that list.
        if(!processing){//如果上次轮询已处理完毕
        	try {
        		// A missing setting comes back as "", so parseLong or parseInt throws, and the
        		// catch below logs it and skips the whole tick.
        		String url = Config.getconfig("URL");
        		Long hotelGroupId = Long.parseLong(Config.getconfig("hotelGroupId"));
        		Long hotelId = Long.parseLong(Config.getconfig("hotelId"));
        		int retryNum = Integer.parseInt(Config.getconfig("retryNum"));		//重试次数
        		int pageSize = Integer.parseInt(Config.getconfig("pageSize"));		//每页记录数 
        		ArrayList<PoliceUploadDto> arrayList = PoliceInterfaceTimer.getPoliceCMDListFromHTTP(
        				url,
        				hotelGroupId,
        				hotelId,
        				retryNum,
        				pageSize
        		);
        		// null means an HTTP, parse or resultCode failure; an empty list means the server
        		// had nothing pending.
        		if(arrayList == null || arrayList.size() <= 0){
        			Log.logFile("本次轮询没有查询到需要处理的数据记录");
        		}else{
        			// The same values go with every command: a null sta means no sta parameter is
        			// sent, the retry count is 1, and the response note is fixed text.
        			String sta = null;
        			String retryNumAdd = "1";
        			String response = "测试";
                    
                    
                    //标识本次轮询正在处理
                    processing = true;
                    
            		// updateCMD runs before getPic, and both results are ignored, so a failed
            		// update does not stop the photo request.
            		for(PoliceUploadDto pud : arrayList ){
                        System.out.println(pud.getName());
            			//修改cmd命令状态，失败次数，添加处理结果备注信息
            			PoliceInterfaceTimer.updateCMD(
            					url,
            					pud.getHotelGroupId(),
                                pud.getHotelId(),
                                pud.getId(),
                                sta,
                                retryNumAdd,
                                response
                        );
            			//查询并获取头像信息
            			PoliceInterfaceTimer.getPic(
            					url,
            					pud.getHotelGroupId(),
            					pud.getHotelId(),
            					pud.getPhotoPic()
                        );
            		}
            		
                    //标识本次轮询处理结束
                    processing = false;
        		}
        	} catch (Exception e) {
        		Log.logFile(e.getMessage());
        	}
        }else{
        	Log.logFile("上次轮询未结束，本次轮询不执行");
        }
    }
    
    /**
     * 
     * @param url					接口地址
     * @param hotelGroupId			酒店集团
     * @param hotelId				酒店编码
     * @param retryNum				处理次数为<=本次函数参数值
     * @param pageSize				每页记录数
     * @return						当前时间段某集团某酒店下所有有效CMD命令列表
     * @throws Exception
     */
    public static ArrayList<PoliceUploadDto> getPoliceCMDListFromHTTP(
    	String url,
        Long hotelGroupId,
        Long hotelId,
        int retryNum,
        int pageSize
    ) throws Exception {
        try {
            // For example, hotelGroupId 2, hotelId 15, retryNum 3 and pageSize 50 append
            // /ipms/id/policeUpload?hotelGroupId=2&hotelId=15&retryNum=3&pageSize=50 to the base.
            url += "/ipms/id/policeUpload?hotelGroupId="
                		+ hotelGroupId
                		+ "&hotelId=" + hotelId  
                		+ "&retryNum=" + retryNum
                		+ "&pageSize=" + pageSize;
            // Decoding turns any %xx or '+' in the configured base into literal characters; the
            // appended values are numbers and are not changed.
            url = URLDecoder.decode(url, "UTF-8");
            
            Log.logFile("获取cmd列表：url=" + url);
            CloseableHttpClient httpclient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            
            //设置请求和传输超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000).build();
            httpPost.setConfig(requestConfig);
            httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);

            CloseableHttpResponse res = httpclient.execute(httpPost);
            
            // On a non-200 status the body is not read; the client is closed and null is returned.
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
                httpclient.close();
                return null;
            }
            String responseText = "";
            try {
                //解析返回数据
            	responseText = EntityUtils.toString(res.getEntity(), "UTF-8");
            	Log.logFile("jsonResult=" + responseText);
                // Text that is not a JSON object throws here; the inner catch logs it, and control
                // falls to the return null after it.
                JSONObject jsonResult = JSONObject.fromObject(responseText);

                //关闭链接
                httpclient.close();
                
                String resultCode = jsonResult.getString("resultCode");
                String resultMsg = jsonResult.getString("resultMsg");
                Log.logFile("resultCode=" + resultCode);
                Log.logFile("resultMsg=" + resultMsg);
                // Only the string "0" counts as success; any other code returns null.
                if(resultCode.equals("0")){
                	Log.logFile("get success");
                	JSONArray array = jsonResult.getJSONArray("result");
                	ArrayList<PoliceUploadDto> arrayList = new ArrayList<PoliceUploadDto>();
                	// Every element must carry all six fields; a missing or wrongly typed one
                	// throws, and the whole page is lost through the inner catch.
                	for(int i = 0; i < array.size();i++){
                		PoliceUploadDto pud = new PoliceUploadDto();
                		pud.setHotelGroupId(array.getJSONObject(i).getLong("hotelGroupId"));
                		pud.setHotelId(array.getJSONObject(i).getLong("hotelId"));
                		pud.setId(array.getJSONObject(i).getLong("id"));
                		pud.setName(array.getJSONObject(i).getString("name"));
                		pud.setAddress(array.getJSONObject(i).getString("address"));
                		pud.setPhotoPic(array.getJSONObject(i).getLong("photoPic"));
                		arrayList.add(pud);
                	}
                	return  arrayList;
                }else{
                	Log.logFile("get fail");
                	return null;
                }
            } catch (Exception e) {
                Log.logFile("解析返回数据异常 : " + e.getMessage());
                Log.logFile("解析返回数据异常 : " + e.toString());
            } 
            return null;	
        } catch (Exception e) {
            Log.logFile("http通信异常" + e.getMessage());
            Log.logFile("http通信异常" + e.toString());
            return null;
        }
    }
    
    /**
     * 修改CMD(同步)
     * @param url						PMS服务器地址
     * @param hotelGroupId				酒店集团编码
     * @param hotelId					酒店编码
     * @param id						CMD_ID
     * @param sta						变更状态
     * @param retryNum					失败次数
     * @param response					响应信息
     * @return
     * @throws Exception
     */
    public static boolean updateCMD(
        String url,
        Long hotelGroupId,
        Long hotelId,
        Long id,
        String sta,
        String retryNum,
        String response
    ) throws Exception {
        try {
            // The command id is sent under the parameter name accnt.
            url += "/ipms/id/updatePoliceUpload?hotelGroupId="
                		+ hotelGroupId
                		+ "&hotelId=" + hotelId  
                		+ "&accnt=" + id;
            // Optional parameters are left out when null or empty; with run's values, sta is
            // dropped and retryNum=1 is sent.
            if(sta != null && !"".equals(sta)){
            	url += "&sta="+sta;
            }
            if(retryNum != null && !"".equals(retryNum)){
            	url += "&retryNum="+retryNum;
            }
            // The decode happens before response is appended, so the %xx escapes produced by
            // URLEncoder survive into the final URL.
            url = URLDecoder.decode(url, "UTF-8");
            if(response != null && !"".equals(response)){
            	// URLEncoder turns spaces into '+' and non-ASCII text into UTF-8 %xx bytes.
            	url += "&response="+URLEncoder.encode(response, "UTF-8");
            }
            
            Log.logFile("修改状态,次数,备注：url=" + url);
            CloseableHttpClient httpclient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            
            //设置请求和传输超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000).build();
            httpPost.setConfig(requestConfig);
            httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);

            CloseableHttpResponse res = httpclient.execute(httpPost);
            
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
                httpclient.close();
                return false;
            }
            String responseText = "";
            try {
                //解析返回数据
            	responseText = EntityUtils.toString(res.getEntity(), "UTF-8");
            	Log.logFile("jsonResult=" + responseText);
                JSONObject jsonResult = JSONObject.fromObject(responseText);

                //关闭链接
                httpclient.close();
                
                String resultCode = jsonResult.getString("resultCode");
                String resultMsg = jsonResult.getString("resultMsg");
                Log.logFile("resultCode=" + resultCode);
                Log.logFile("resultMsg=" + resultMsg);
                // true only for resultCode "0"; any failure on the way, including a non-200 status
                // or a parse error, returns false.
                if(resultCode.equals("0")){
                	Log.logFile("get success");
                	return  true;
                }else{
                	Log.logFile("get fail");
                	return false;
                }
            } catch (Exception e) {
                Log.logFile("解析返回数据异常 : " + e.getMessage());
                Log.logFile("解析返回数据异常 : " + e.toString());
            } 
            return false;	
        } catch (Exception e) {
            Log.logFile("http通信异常" + e.getMessage());
            Log.logFile("http通信异常" + e.toString());
            return false;
        }
    }
    
    /**
     * 获取头像信息
     * @param url						PMS服务器地址
     * @param hotelGroupId				酒店集团编码
     * @param hotelId					酒店编码
     * @param photoPic					图片ID
     * @return
     * @throws Exception
     */
    public static boolean getPic(
        String url,
        Long hotelGroupId,
        Long hotelId,
        Long photoPic
    ) throws Exception {
        try {
            // The photoPic value from the command is sent as the id parameter.
            url += "/ipms/id/policeUploadScanPic?hotelGroupId="
                		+ hotelGroupId
                		+ "&hotelId=" + hotelId  
                		+ "&id=" + photoPic;
            url = URLDecoder.decode(url, "UTF-8");
            
            Log.logFile("获取头像：url=" + url);
            CloseableHttpClient httpclient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            
            //设置请求和传输超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(120000).setConnectTimeout(120000).build();
            httpPost.setConfig(requestConfig);
            httpPost.addHeader("Content-Type", CONTENT_TYPE_TEXT_JSON);

            CloseableHttpResponse res = httpclient.execute(httpPost);
            
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.logFile("post submit resultcode is not 200 :StatusCode = " + res.getStatusLine().getStatusCode());
                httpclient.close();
                return false;
            }
            String responseText = "";
            try {
                //解析返回数据
            	responseText = EntityUtils.toString(res.getEntity(), "UTF-8");
            	Log.logFile("jsonResult=" + responseText);
                JSONObject jsonResult = JSONObject.fromObject(responseText);

                //关闭链接
                httpclient.close();
                
                String resultCode = jsonResult.getString("resultCode");
                String resultMsg = jsonResult.getString("resultMsg");
                Log.logFile("resultCode=" + resultCode);
                Log.logFile("resultMsg=" + resultMsg);
                if(resultCode.equals("0")){
                	Log.logFile("get success");
            		// get returns null when the reply has no result key, which is logged as no
            		// photo data.
            		if(jsonResult.get("result") != null){
            			String picBase64 = jsonResult.getString("result");	//BASE64图片字符串
                    	if(picBase64 != null && picBase64.length() > 0){
                    		// The Base64 picture text is only written to the log; nothing else is
                    		// done with it here.
                    		Log.logFile(picBase64);
                    		
                    	}
            		}else{
                    	Log.logFile("没有头像数据");
                    }
                	// Success is reported even when no picture came back, as long as resultCode is
                	// "0".
                	return  true;
                }else{
                	Log.logFile("get fail");
                	return false;
                }
            } catch (Exception e) {
                Log.logFile("解析返回数据异常 : " + e.getMessage());
                Log.logFile("解析返回数据异常 : " + e.toString());
            } 
            return false;	
        } catch (Exception e) {
            Log.logFile("http通信异常" + e.getMessage());
            Log.logFile("http通信异常" + e.toString());
            return false;
        }
    }
    
    /**
     * Sent as the Content-Type on all three POSTs, although the requests carry no body and put
     * every value in the query string.
     */
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json";
}
