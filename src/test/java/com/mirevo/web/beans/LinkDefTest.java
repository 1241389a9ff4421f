package com.mirevo.web.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.mirevo.web.util.json.JSONException;

public class LinkDefTest {

	/** The linked report is read from a JSON link definition, escapes and nesting included. */
	@Test
	public void linkedReportIsRead() throws JSONException {
		LinkDef ld = LinkDef.parse("{ \"target\": {\"frame\": [1, true, null]}, \"linkedReportName\": \"/a\\\"b\\u0041.cls\" }");
		assertEquals("/a\"bA.cls", ld.getLinkedReportName());
		assertNull(LinkDef.parse("{}").getLinkedReportName());
	}

	/** Text that is not one JSON object is refused. */
	@Test
	public void badTextIsRefused() {
		// In order: no closing brace, no colon, text after the object, an array instead of an
		// object, and a string left open.
		String[] bad = { "{\"linkedReportName\": \"x\"", "{\"a\" 1}", "{\"a\": 1} tail", "[1]", "{\"a\": \"open}" };
		for (int i = 0; i < bad.length; i++) {
			try {
				LinkDef.parse(bad[i]);
				fail(bad[i]);
			} catch (JSONException e) {
			}
		}
	}
}
