/*
 * Runs single SQL update statements against a SQL Server database whose URL and credentials are
 * fixed at construction.
 */
package com.dorvivo.util;

import com.dorvivo.main.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * 公安SQL Server数据库操作
 */
public class DBHelper_SqlServer {
	private String jdbcStr;
	private String user;
	private String pwd;

	public DBHelper_SqlServer(String jdbcStr, String user, String pwd) {
		this.jdbcStr = jdbcStr;
		this.user = user;
		this.pwd = pwd;
	}

	/**
	 * 执行sql，返回影响的行数；出错返回0
	 */
	public int ExecSql(String sql) {
		// Each call loads the driver, opens its own connection and closes it in finally, so no
		// connection outlives the call.
		Connection conn = null;
		Statement stat = null;
		int count = 0;
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			conn = DriverManager.getConnection(jdbcStr, user, pwd);
			stat = conn.createStatement();
			count = stat.executeUpdate(sql);
		} catch (Exception e) {
			// Any failure, including a missing driver, is logged and gives 0, the same value as an
			// update matching no rows.
			Log.logFile("执行sql发生异常：" + e.getMessage());
			count = 0;
		} finally {
			try {
				if (stat != null) stat.close();
				if (conn != null) conn.close();
			} catch (Exception e) {
				Log.logFile("关闭数据库连接异常：" + e.getMessage());
			}
		}
		return count;
	}
}
