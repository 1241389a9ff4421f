/*
 * Round-trips a chain through XML whose first step, trim, has no parameters and whose second,
 * substring, has one, and checks that each step kept its own.
 */
package com.mirevo.jdbc.model;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class AccessingPathXmlTest {

	/** A step reads back only its own parameters, not those of the steps after it. */
	@Test
	public void parametersStayWithTheirStep() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		AbstractAccessingPath path = new AbstractAccessingPath();
		path.setMethod("trim");
		AbstractAccessingPath next = new AbstractAccessingPath();
		next.setMethod("substring");
		next.setParameterNames(new String[] { "begin" });
		next.setParameterTypes(new Class[] { Integer.TYPE });
		next.setDefaultValues(new Object[] { new Integer(1) });
		next.setDynDefines(new boolean[] { false });
		path.setNextPath(next);

		AbstractAccessingPath read = new AbstractAccessingPath();
		read.setXMLNode(path.getXMLNode(document));
		// " abc " trims to "abc" and substring(1) leaves "bc", so the default 1 must be back on
		// the second step.
		assertEquals("bc", read.deepExec(" abc "));
	}
}
