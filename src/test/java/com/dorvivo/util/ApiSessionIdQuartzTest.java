/*
 * Checks that login gives a session the PMS stub accepts and that refresh keeps it, and that a bad
 * session, a wrong password or an empty app secret yields no commands.
 */
package com.dorvivo.util;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApiSessionIdQuartzTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init();
		startPms(sample(1));
	}

	@Test
	public void loginGivesSessionThatPmsAcceptsAndRefreshKeeps() throws Exception {
		String sessionid = ApiSessionIdQuartz.getSessionid();
		assertTrue(sessionid.length() > 0);
		// HttpPostForPolice2 uses the cached session from the login above.
		assertEquals(1, HttpPostForPolice2.getPoliceCMDListFromHTTP().size());
		assertTrue(captureOut(() -> new ApiSessionIdTimer().run()).contains("刷新session成功"));
		assertEquals(sessionid, ApiSessionIdQuartz.getSessionid());
	}

	@Test
	public void badLoginOrSessionOrNoAppSecretGetsNothing() throws Exception {
		// These static fields are saved and restored in finally so later tests keep working
		// credentials.
		String password = ApiSessionIdQuartz.password;
		String appSecret = ApiSessionIdQuartz.appSecret;
		try {
			ApiSessionIdQuartz.setSessionid("unknown");
			assertTrue(captureOut(() -> ApiSessionIdQuartz.refresh()).contains("刷新session失败"));
			assertEquals(0, HttpPostForPolice2.getPoliceCMDListFromHTTP().size());

			ApiSessionIdQuartz.setSessionid(null);
			ApiSessionIdQuartz.password = "wrong";
			// A wrong password gives null, while an empty appSecret gives "".
			assertNull(ApiSessionIdQuartz.getSessionid());

			ApiSessionIdQuartz.appSecret = "";
			assertEquals("", ApiSessionIdQuartz.getSessionid());
			assertEquals(0, HttpPostForPolice2.getPoliceCMDListFromHTTP().size());
		} finally {
			ApiSessionIdQuartz.password = password;
			ApiSessionIdQuartz.appSecret = appSecret;
			// Clearing the session makes the next use log in again.
			ApiSessionIdQuartz.setSessionid(null);
		}
	}
}
