/*
 * Appends timestamped messages to a daily UTF-8 file Log/yyyy-MM-dd.log, relative to the working
 * directory, and echoes each message to the console. The first write of a new day, when that day's
 * file does not exist yet, also deletes files in Log last modified more than 30 days ago. delFile
 * does the same pruning on any given directory, counting in milliseconds.
 */
package com.dorvivo.main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志
 */


public class Log {

	/* 把信息以“yyyy-MM-dd HH:mm:ss”为标识打印输出，并打印至Log日志*/
	public static void logFile(String message)
	{
		try {
			SimpleDateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置时间格式
			SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd"); //设置日期格式
			Date date = new Date();

			String filpath = "Log";
			String filename = dfDate.format(date) + ".log";
			
			File filedir = new File(filpath);//判断路径是否存在
			if(!filedir.exists())
			{
				filedir.mkdirs();	//文件夹不存在，新建文件夹
			}
			File file = new File(filpath,filename);//file文件是否存在
			if(!file.exists())
			{
				// Pruning runs only when today's file is about to be created, so it happens at
				// most once per day, not on every message.
				File[] tempList = filedir.listFiles();
				for(int i = 0;i < tempList.length; i++)
				{
					long time = tempList[i] .lastModified();	//获取最后修改时间
					Date nowDate = new Date();
					long timediff = (nowDate.getTime() - time)/ 1000;//最后修改日期距离现在的秒数
					// 30*24*60*60 = 2,592,000 seconds, which fits in an int; the difference above
					// is already divided down to seconds.
					long savetime = 30*24*60*60;//设置保存时间（秒）
					if(timediff > savetime) //判断是否超过保存时间
					{
						tempList[i].delete();//删除文件
					}
				}
			}

			// Append mode, so every call in the same day adds to one file.
			FileOutputStream fos = new FileOutputStream(file, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter  bw = new BufferedWriter(osw); 

			String newMessage = dfDateTime.format(date) + " " + message;

			System.out.println(newMessage);	//控制台也打印信息

			bw.write(newMessage + "\r\n" );//写入文件数据
			
			bw.flush();
			bw.close();
			osw.close();
			fos.close();

		} catch (Exception e) {
			// Errors only go to the console, so a logging failure never reaches the caller.
			System.out.println("error_print_message_file" + e.getMessage()+ "");
		}
	}


	/* 删除Log日志
	 * 删除文件夹中超过保存时间的文件
	 */
	public static void delFile(String path) 
	{ 
		try {

			File dir = new File(path);

			File file[] = dir.listFiles();

			for (int i = 0; i < file.length; i++) 
			{
				long time = file[i].lastModified();
				Date dateFile = new Date(time);

				Date nowDate = new Date();

				long timediff = nowDate.getTime() - dateFile.getTime();//最后修改日期距离现在的毫秒数

				// The L matters: 30*24*60*60*1000 = 2,592,000,000 ms, which is larger than the int
				// maximum of 2,147,483,647 and would overflow if the product were computed as an
				// int.
				long savetime = 30L*24*60*60*1000;//设置保存时间（毫秒）

				if (timediff > savetime) 
				{
					file[i].delete();

				}
			}   

		} catch (Exception e) {
			System.out.println("error_delete_file\ufffd\ufffd" + e.getMessage());
		}
	}
	
}
