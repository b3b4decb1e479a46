/*
 * Checks the heartbeat to the iserver stub, and that a processing cycle is skipped while no
 * iserver answers unless debug is on.
 */
package com.dorvivo.util;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import com.dorvivo.main.Config;
import com.dorvivo.police.PoliceJinGuiContinuous;

import org.junit.BeforeClass;
import org.junit.Test;

public class SockClientUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init();
	}

	@Test
	public void heartbeatSucceedsOnlyOnSuccessAnswer() throws Exception {
		startIserver();
		try {
			assertTrue(SockClientUtil.doTest("C21:210|PoliceYangZhouXML"));
			// Only the success answer counts; a different reply gives false.
			assertFalse(SockClientUtil.doTest("C9:210|PoliceYangZhouXML"));
		} finally {
			stopIserver();
		}
	}

	@Test
	public void noIserverSkipsCycleUnlessDebugOn() throws Exception {
		// The iserver stub is not running here, so the cycle leaves the command at "I".
		startPms(sample(1));
		new PoliceJinGuiContinuous().run();
		assertEquals("I", command(1).getString("sta"));

		Config.Setconfig("debug", "on");
		try {
			new PoliceJinGuiContinuous().run();
		} finally {
			// Setconfig writes the shared config file, so debug is reset even if the run fails.
			Config.Setconfig("debug", "off");
		}
		assertEquals("O", command(1).getString("sta"));
	}
}
