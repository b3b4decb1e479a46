/*
 * Runs PoliceJinGuiContinuous, which copies PMS commands into a JKXXB table reached through the
 * param1 JDBC URL, and checks the row's converted codes and formats plus the final command states.
 * The second test points at a database without that table to check retry counting and the give-up
 * state.
 */
package com.dorvivo.police;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoliceJinGuiContinuousTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init("policeInterfaceType", "PoliceJinGuiContinuous", "param1", "jdbc:sqlite:@DIR/jkxxb.db");
		startIserver();
	}

	@Test
	public void checkoutBecomesJkxxbRow() throws Exception {
		// The JKXXB table must exist before the run.
		sql("jkxxb.db", new String(Files.readAllBytes(new File(ROOT, "stubs/jkxxb.sql").toPath()), "UTF-8"));
		startPms(sample(1, 2));

		new PoliceJinGuiContinuous().run();

		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "jkxxb.db"));
				ResultSet rs = conn.createStatement().executeQuery("select * from JKXXB")) {
			// Two commands yield exactly one row, yet both end as "O".
			assertTrue(rs.next());
			assertEquals("李四", rs.getString("ChineseName"));
			// Codes go through the mappings init seeded: nation CHN to 156, id type 11 to ID, race
			// 汉 to HA.
			assertEquals("156", rs.getString("Country"));
			assertEquals("ID", rs.getString("IDType"));
			assertEquals("HA", rs.getString("Race"));
			// Dates use yyyyMMdd and times yyyyMMddHHmm.
			assertEquals("19800101", rs.getString("BOD"));
			assertEquals("202612081530", rs.getString("InTime"));
			assertEquals("202612101145", rs.getString("OutTime"));
			assertEquals("20270630", rs.getString("IDyouxiaoqi"));
			assertFalse(rs.next());
		}
		assertEquals("O", command(1).getString("sta"));
		assertEquals("O", command(2).getString("sta"));
	}

	@Test
	public void failedInsertRaisesRetryNumThenEndsInX() throws Exception {
		// jkxxb2.db 没有表JKXXB，插入失败
		JSONObject data = sample(2);
		// A copy of command 2 with id 6 that has already been tried 3 times.
		JSONObject tried = JSONObject.fromObject(data.getJSONArray("commands").get(0));
		tried.put("id", 6);
		tried.put("retryNum", 3);
		data.getJSONArray("commands").add(tried);
		startPms(data);
		PoliceJinGuiContinuous task = new PoliceJinGuiContinuous();
		// This file has no JKXXB table, so every insert fails.
		task.jdbcStr = "jdbc:sqlite:" + new File(dir, "jkxxb2.db");

		task.run();

		// One failure below the limit leaves "I" with retryNum 1; the copy's fourth failure moves
		// it to "X" with retryNum 4 and a message asking for manual handling.
		assertEquals("I", command(2).getString("sta"));
		assertEquals(1, command(2).getInt("retryNum"));
		assertEquals("X", command(6).getString("sta"));
		assertEquals(4, command(6).getInt("retryNum"));
		assertEquals("重试次数超过限制,请人工处理", command(6).getString("response"));
	}
}
