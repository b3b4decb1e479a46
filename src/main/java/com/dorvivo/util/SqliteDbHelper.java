/*
 * Translates a hotel-side code into its police-side code through a lookup in the SQLite file db.db
 * in the working directory, returning the input unchanged when no mapping is found.
 */
package com.dorvivo.util;

import com.dorvivo.main.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SqliteDbHelper {
	public static String sqlliteDBPath="";
	public SqliteDbHelper(){
	
		// The path lives in a static field, so constructing any instance sets it for every caller;
		// before that it is "". Backslashes become slashes, e.g. C:\app gives C:/app/db.db.
		sqlliteDBPath =System.getProperty("user.dir")+"\\db.db";
		sqlliteDBPath = sqlliteDBPath.replaceAll("\\\\", "/");
	}
	
	public String getToPoliceValue(String type, String fromHotel) {
		String value=fromHotel;
		String url="";
		PreparedStatement stat=null;
		Connection conn=null;
		ResultSet rs=null;	
		try {
			Class.forName ("org.sqlite.JDBC");
			 // The whole path is lowercased before it is put into the JDBC URL.
			 url = "jdbc:sqlite://" + sqlliteDBPath.toLowerCase();
            conn = DriverManager.getConnection(url);
            stat = conn.prepareStatement("SELECT toPolice FROM PoliceCodeDto WHERE type = ? and fromHotel = ?");
            stat.setString(1, type);
            stat.setString(2, fromHotel);
            rs = stat.executeQuery();
            // If several rows match, the last one read wins; with no rows the value stays
            // fromHotel.
            while (rs.next()) {
            	value=rs.getString("toPolice");
            }
            rs.close();
            conn.close();
                   
		} catch (Exception e) {
			Log.logFile("查询sqllite数据发生异常："+e.getMessage());
			Log.logFile("sql jdb= "+url);
			e.printStackTrace();
		}
		// Covers a matching row whose toPolice column is NULL, which falls back to the hotel
		// value.
		if(value==null){
			value=fromHotel;
		}
		return value;
	}
}
