/*
 * Tests how the callback service's replies are handled. parse writes the XML to a temp file and
 * gives its file URL to XMLParser.parseXML. replace builds a ResponseSet and runs it through
 * GlobalSettings.replaceMessage, whose tables loadMultiMaps must fill first.
 */
package com.dorvalia.churchill.dialer.callback;

import static org.junit.Assert.*;

import com.dorvalia.churchill.dialer.callback.model.ResponseSet;
import com.dorvalia.churchill.dialer.callback.utils.GlobalSettings;
import com.dorvalia.churchill.dialer.callback.utils.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;

/** The callback service's answers: parsing and the app's own texts for known codes. */
@RunWith(RobolectricTestRunner.class)
public class CallbackResponseTest {

	private static ResponseSet parse(String xml) throws Exception {
		// deleteOnExit removes the file only when the JVM exits, not after each test.
		File file = File.createTempFile("response", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(xml);
		writer.close();
		return XMLParser.parseXML(new URL("file:" + file.getAbsolutePath()));
	}

	@Test
	public void parsesTheTagsAndNeedsACode() throws Exception {
		ResponseSet rs = parse("<?xml version=\"1.0\"?><response><code>103</code><text>Login success</text>"
				+ "<guid>ab-12</guid><account_state>10.00</account_state><other>x</other></response>");
		assertEquals("103", rs.getCode());
		assertEquals("Login success", rs.getText());
		assertEquals("ab-12", rs.getGuid());
		assertEquals("10.00", rs.getAccountState());

		// A reply without a code, and input that is not XML, both parse to null.
		assertNull(parse("<response><text>Server down</text></response>"));
		assertNull(parse("not xml"));
	}

	private static String replace(String code, String text) {
		ResponseSet rs = new ResponseSet();
		rs.setCode(code);
		rs.setText(text);
		return GlobalSettings.replaceMessage(rs);
	}

	@Test
	public void knownCodesTakeTheAppsTextOthersKeepTheServers() {
		// The message tables must be loaded before replaceMessage is called.
		GlobalSettings.loadMultiMaps();
		assertEquals("Wrong Parameters", replace("104", "wrong params"));
		assertEquals("Login incorrect", replace("2", "bad login"));
		assertEquals("Hang up", replace("4", "hangup"));
		assertEquals("Clients connected", replace("9", "connected"));
		// For 200 the result equals the text that was passed in.
		assertEquals("Please wait", replace("200", "Please wait"));
	}
}
