/*
 * Checks that config reads and writes happen in the temporary working directory, that hotel codes
 * map to police codes through the seeded table, and that logs are written per day and old ones
 * deleted.
 */
package com.dorvivo.main;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import com.dorvivo.util.ConfigIni;
import com.dorvivo.util.SqliteDbHelper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init();
	}

	@Test
	public void settingsAreReadAndWrittenInWorkingFolder() throws Exception {
		assertEquals("10", Config.getconfig("hotelId"));
		// Missing keys read as "", and Setconfig on a key that is not present does not add it.
		assertEquals("", Config.getconfig("noSuchKey"));
		Config.Setconfig("pageSize", "5");
		Config.Setconfig("noSuchKey", "x");
		assertEquals("5", Config.getconfig("pageSize"));
		assertEquals("", Config.getconfig("noSuchKey"));
		Config.setHandleBizDate("H01", "2026-12-11");
		assertEquals("2026-12-11", Config.getconfig("BIZ_DATE_HANDLE_H01"));
		// Test.main prints the param2 value init set; removing '\r' keeps the check valid with
		// Windows line endings.
		assertEquals(dir + "/xml\n", captureOut(() -> com.dorvivo.main.Test.main(new String[0])).replace("\r", ""));

		// Only the [config] section counts; the same key in [other] is ignored.
		Files.write(new File(dir, "config.ini").toPath(), "[other]\nkey=no\n[config]\nkey=yes\n".getBytes("UTF-8"));
		assertEquals("yes", ConfigIni.getconfig("key"));
		assertEquals("", ConfigIni.getconfig("missing"));
	}

	@Test
	public void hotelCodeMapsToPoliceCode() {
		SqliteDbHelper helper = new SqliteDbHelper();
		assertEquals("01", helper.getToPoliceValue("race", "汉"));
		// A value with no mapping comes back unchanged.
		assertEquals("蒙", helper.getToPoliceValue("race", "蒙"));
	}

	@Test
	public void logWritesDayFileAndOldFilesAreRemoved() throws Exception {
		String message = "日志测试" + System.nanoTime();
		Log.logFile(message);
		// The file is named by today's date in yyyy-MM-dd, in UTC because init set the default
		// zone.
		File day = new File("Log", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		assertTrue(new String(Files.readAllBytes(day.toPath()), "UTF-8").contains(message));

		File logs = new File(dir, "oldlogs");
		logs.mkdirs();
		File old = new File(logs, "2000-01-01.log");
		File recent = new File(logs, "recent.log");
		old.createNewFile();
		recent.createNewFile();
		// 31 days back; the long literal matters because 31*24*60*60*1000 = 2678400000 exceeds the
		// int maximum of 2147483647.
		old.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		Log.delFile(logs.getPath());
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}
}
