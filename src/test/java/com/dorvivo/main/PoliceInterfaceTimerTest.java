/*
 * Exercises PoliceInterfaceTimer and HttpPostForPolice directly against the PMS stub, without an
 * iserver stub, covering command listing, status updates, retry counts, response text and photo
 * fetching.
 */
package com.dorvivo.main;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import com.dorvivo.dto.PoliceUploadDto;
import com.dorvivo.util.HttpPostForPolice;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoliceInterfaceTimerTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init("policeInterfaceType", "PoliceInterfaceTimer");
	}

	@Test
	public void pollWritesRetryAndRemarkAndFetchesPhoto() throws Exception {
		startPms(sample(1, 2));
		// One run over commands 1 and 2 is expected to raise each retryNum to 1, set the response
		// and print the photo.
		String out = captureOut(() -> new PoliceInterfaceTimer().run());
		for (long id = 1; id <= 2; id++) {
			assertEquals(1, command(id).getInt("retryNum"));
			assertEquals("测试", command(id).getString("response"));
		}
		assertTrue(out.contains(PIC));
	}

	@Test
	public void unsignedCallsAtUrlId() throws Exception {
		startPms(sample(1, 2));
		String url = Config.getconfig("URL");
		ArrayList<PoliceUploadDto> list = HttpPostForPolice.getPoliceCMDListFromHTTP(url, 1L, 10L, 3, 20);
		assertEquals(2, list.size());
		assertEquals("张三", list.get(0).getName());
		// Birth arrives as epoch milliseconds.
		assertEquals(Long.valueOf(315532800000L), list.get(0).getBirth());

		// Text with spaces and '&' must reach the stub unchanged through form encoding.
		assertTrue(HttpPostForPolice.updateCMD(url, 1L, 10L, 1L, "O", "2", "已退房 8101 & 8102"));
		assertEquals("O", command(1).getString("sta"));
		assertEquals(2, command(1).getInt("retryNum"));
		assertEquals("已退房 8101 & 8102", command(1).getString("response"));
		// A null status with retry "1" still stores the response; the '%' checks encoding again.
		assertTrue(PoliceInterfaceTimer.updateCMD(url, 1L, 10L, 2L, null, "1", "100% 完成"));
		assertEquals("100% 完成", command(2).getString("response"));
		// An unknown id gives false.
		assertFalse(HttpPostForPolice.updateCMD(url, 1L, 10L, 99L, "O", null, null));
		// After command 1 was set to "O" only one command is listed, so finished commands are
		// excluded.
		assertEquals(1, HttpPostForPolice.getPoliceCMDListFromHTTP(url, 1L, 10L, 3, 20).size());

		assertTrue(captureOut(() -> assertTrue(HttpPostForPolice.getPic(url, 1L, 10L, 101L))).contains(PIC));
		// Id 7 has no photo: the call still returns true but prints a notice.
		assertTrue(captureOut(() -> assertTrue(HttpPostForPolice.getPic(url, 1L, 10L, 7L))).contains("没有头像数据"));
	}
}
