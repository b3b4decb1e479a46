/*
 * Starts the whole service against both stubs with one command and waits until the first cycle
 * marks it done and writes one XML file.
 */
package com.dorvivo.main;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import com.dorvivo.util.ApiSessionIdQuartz;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoliceInterfaceTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init();
		startIserver();
		startPms(sample(1));
	}

	/**
	 * The timeout bounds the polling loop if the command never reaches "O".
	 */
	@Test(timeout = 60000)
	public void startLogsInAndFirstCycleHandlesCommand() throws Exception {
		assertTrue(captureOut(() -> PoliceInterface.main(new String[0])).contains("PoliceInterface star!!"));
		assertTrue(ApiSessionIdQuartz.sessionid.length() > 0);
		while (!"O".equals(command(1).getString("sta"))) {
			Thread.sleep(500);
		}
		assertEquals(1, new File(dir, "xml").list().length);
	}
}
