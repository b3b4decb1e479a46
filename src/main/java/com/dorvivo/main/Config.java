/*
 * Reads and updates settings in the config.properties file found in the process's working
 * directory (the user.dir property). Every call loads the whole file again, so a change made on
 * disk is seen by the next read. The two writers load all keys, change one, and store the full set
 * back over the file. Failures are logged through Log.logFile or dropped instead of thrown, so a
 * caller only ever sees "" or no effect.
 */
package com.dorvivo.main;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 读取配置信息参数获取
 */
public class Config {


	/**
	 * 读取配置信息参数获取
	 */
	public static String getconfig(String part) {
		String str = "";
		InputStream fis = null;

		try{
			// 读取属性文件config.properties
			String filePath = System.getProperty("user.dir")+"/config.properties";
			fis = new BufferedInputStream (new FileInputStream(filePath));

			//将属性文件流装载到Properties对象中
			Properties p= new Properties();
			p.load(fis);

			str = p.getProperty(part);// 传入属性名获取属性值
			// A missing key comes back as "" rather than null, so a caller such as Long.parseLong
			// fails with a NumberFormatException instead of a NullPointerException. An exception
			// thrown before this point also leaves the "" from the start.
			if(str == null)
			{
				str = "";
				Log.logFile("获取参数[" + part + "]失败");
			}
			
		} catch (Exception e) {
			Log.logFile("获取参数出现异常：" + e.getMessage());
		} finally
		{
			try {
				if(fis != null) fis.close(); // 关闭流
			} catch (IOException e) {
				Log.logFile("获取参数出现异常：" + e.getMessage());
			} 
		}
		return str;
	}
	
	/**
	 * 设置酒店对应的操作日期
	 * @param hotelCode 酒店编码
	 * @param handleBizDate 操作日期
	 */
	public static void setHandleBizDate(String hotelCode, String handleBizDate) 
	{
		try
		{
			Log.logFile("更改酒店" + hotelCode + "的操作日期为：" + handleBizDate);
			String filePath = System.getProperty("user.dir")+"/config.properties";
			InputStream fis = new BufferedInputStream (new FileInputStream(filePath));

			Properties p= new Properties();
			p.load(fis);
			// For example, hotel code H01 gives the key BIZ_DATE_HANDLE_H01; setProperty adds the
			// key if the file did not yet have it.
			String key = "BIZ_DATE_HANDLE_" + hotelCode;
			p.setProperty(key, handleBizDate);
			OutputStream fos = new FileOutputStream(filePath);
			// store rewrites every property, with the key written as the header comment line;
			// comments in the old file are not kept.
			p.store(fos,key);

		}catch(Exception e)
		{
			Log.logFile("更改酒店" + hotelCode + "的操作日期为：" + handleBizDate + "时发生错误" + e.getMessage());
		}
	}
	
	public static void Setconfig(String key, String value) 
	{
		InputStream fis = null;
		try {
			String filePath = System.getProperty("user.dir")+"/config.properties";
			fis = new BufferedInputStream (new FileInputStream(filePath));
			Properties p= new Properties();
			p.load(fis);
			// Setconfig only changes keys that already exist; an unknown key returns without
			// touching the file.
			if(!p.containsKey(key)){
				return;
			}
			if(value == null || "".equals(value)) return;
			// setProperty returns the previous value, which is non-null because containsKey
			// passed; that old value is what gets printed below.
			String str = p.setProperty(key, value).toString();
			OutputStream fos = new FileOutputStream(filePath);
			p.store(fos,key);
			System.out.println(str);
		} catch (Exception e) {
		}finally
		{
			try {
				if(fis != null) fis.close(); // 关闭流
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
}
