/*
 * Looks up one key in the [config] section of config.ini in the process working directory,
 * reopening and parsing the file on every call.
 */
package com.dorvivo.util;

import com.dorvivo.main.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class ConfigIni {
	public static String getconfig(String str) {
		InputStream in = null;
		String value = "";
		try {
			String path = System.getProperty("user.dir");
			String filePath = path + "/config.ini";
			in = new BufferedInputStream(new FileInputStream(filePath));
			Ini ini = new Ini(in);
			Profile.Section section = ini.get("config");
			value = section.get(str);
			// A missing key yields "" plus a log line. A missing file or section throws inside the
			// try and also ends in "", so callers never receive null.
			if (value == null) {
				value = "";
				Log.logFile("获取参数[" + str + "]失败");
			}
		} catch (Exception e) {
			Log.logFile("获取参数出现异常：" + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.logFile("获取参数出现异常：" + e.getMessage());
			}
		}
		return value;
	}
}
