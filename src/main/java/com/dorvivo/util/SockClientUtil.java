/*
 * Checks that a local iserver is up by sending one command line over TCP to localhost on the
 * configured port and reading a single reply decoded as GBK. The outcome is stored in the static
 * iserverIsWorking flag and also returned.
 */
package com.dorvivo.util;

import com.dorvivo.main.Config;
import com.dorvivo.main.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SockClientUtil {
	public static boolean iserverIsWorking = false;
	public static final String IP_ADDR = "localhost";// 服务器地址
	public static final int PORT = Integer.parseInt(Config.getconfig("iserverPort"));// 服务器端口号

	public static boolean doTest(String cmd) {
		
		// In debug mode no connection is made: the method returns true and leaves iserverIsWorking
		// unchanged.
		if("on".equals(Config.getconfig("debug"))){
			return true;
		}
		
		try {
			Log.logFile("心跳.....");
			Log.logFile(cmd);					
			Socket socket = new Socket(IP_ADDR, PORT);
			PrintWriter write = new PrintWriter(socket.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
			write.println(cmd);
			write.flush();
			char[] cbuf = new char[10240];
			// A single read takes only the characters available at that moment, up to 10240.
			// Unfilled slots stay '\0', which trim removes because it strips every char at or
			// below a space.
			in.read(cbuf);
			String outStr=new String(cbuf).trim(); //转化为字符串并去掉所有头尾的空格


			// Both markers may appear anywhere in the reply, e.g. "SUCCESS ASK" passes, while a
			// reply holding only "SUCCESS" fails.
			if(outStr.indexOf("SUCCESS")>-1&&outStr.indexOf("ASK")>-1 ){
				iserverIsWorking=true;
				Log.logFile("成功");
			}else{
				iserverIsWorking=false;
				Log.logFile("失败，检查iserver上的公安接口是否开启");
				
			}
				
			write.close();
			in.close();
			socket.close();
		} catch (Exception e) {
			
			Log.logFile("心跳异常，检查iserver是否开启"+e);
			iserverIsWorking=false;
		}
		
		return iserverIsWorking;
	}
	
}
