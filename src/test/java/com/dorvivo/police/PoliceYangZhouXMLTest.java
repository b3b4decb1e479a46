/*
 * Runs PoliceYangZhouXML, which turns PMS commands into check-in files from Business.xml and
 * checkout files from TF_Business.xml under dir/xml, and checks file contents, command states and
 * failure handling.
 */
package com.dorvivo.police;

import static com.dorvivo.TestEnv.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoliceYangZhouXMLTest {

	@BeforeClass
	public static void setUp() throws Exception {
		init();
		startIserver();
	}

	@Test
	public void checkinCheckoutAndRoomChangeBecomeXmlFiles() throws Exception {
		// Adds a copy as id 5 with the unhandled type NOSHOW, and drops the address from the
		// second command.
		JSONObject data = sample(1, 2, 3, 4);
		JSONObject other = JSONObject.fromObject(data.getJSONArray("commands").get(0));
		other.put("id", 5);
		other.put("type", "NOSHOW");
		data.getJSONArray("commands").add(other);
		data.getJSONArray("commands").getJSONObject(1).remove("address");
		startPms(data);

		new PoliceYangZhouXML().run();

		List<String> checkins = xml("Business");
		List<String> checkouts = xml("TF_Business");
		// Five files in all; the room change yields both a checkout and a check-in.
		assertEquals(3, checkins.size());
		assertEquals(2, checkouts.size());
		String zhang = find(checkins, "<XM>张三</XM>");
		// Race 汉 maps to 01 through the seeded table; times use yyyyMMddHHmmss.
		assertTrue(zhang.contains("<MZ>01</MZ>"));
		assertTrue(zhang.contains("<CSRQ>19800101</CSRQ>"));
		assertTrue(zhang.contains("<RZSJ>20261210140000</RZSJ>"));
		assertTrue(zhang.contains("<RYZP>" + PIC + "</RYZP>"));
		assertTrue(zhang.contains("<DJRSFZH>320102198001011234</DJRSFZH>"));
		assertTrue(zhang.contains("<JGBH>3210000001</JGBH>"));
		assertTrue(find(checkouts, "<XM>李四</XM>").contains("<TFSJ>20261210114500</TFSJ>"));
		// A missing address becomes an empty element.
		assertTrue(find(checkouts, "<XM>李四</XM>").contains("<HJDZ></HJDZ>"));
		// 换房：原命令(8103)退房，新命令(8203)入住
		assertTrue(find(checkouts, "<XM>王五</XM>").contains("<RZFH>8103</RZFH>"));
		assertTrue(find(checkins, "<RZFH>8203</RZFH>").contains("<XM>王五</XM>"));
		for (long id = 1; id <= 5; id++) {
			assertEquals("O", command(id).getString("sta"));
		}
		// The unhandled type is still closed as "O", with a notice in the response.
		assertEquals("该类型的信息未做处理", command(5).getString("response"));
	}

	@Test
	public void failuresRaiseRetryNumAndMissingTemplatesEndInX() throws Exception {
		// Command 4 alone cannot find its original command, so it fails once and stays "I".
		startPms(sample(4));
		new PoliceYangZhouXML().run();
		assertEquals(1, command(4).getInt("retryNum"));
		assertEquals("I", command(4).getString("sta"));
		assertEquals("没有查询到单号[A003]的原始公安接口命令", command(4).getString("response"));

		File template = new File(dir, "Business.xml");
		File moved = new File(dir, "Business.xml.bak");
		// Hiding the template makes the run fail for good; finally restores it for the other test.
		assertTrue(template.renameTo(moved));
		try {
			new PoliceYangZhouXML().run();
		} finally {
			moved.renameTo(template);
		}
		assertEquals("X", command(4).getString("sta"));
		assertTrue(command(4).getString("response").contains("Business.xml"));
	}

	private static List<String> xml(String prefix) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (File f : new File(dir, "xml").listFiles()) {
			// matches needs the whole name, so "Business" does not pick up TF_Business files.
			if (f.getName().matches(prefix + "\\d+\\.xml")) {
				texts.add(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return texts;
	}

	private static String find(List<String> texts, String part) {
		for (String text : texts) {
			if (text.contains(part)) return text;
		}
		fail("no file with " + part);
		// fail throws, so this return is never reached.
		return null;
	}
}
