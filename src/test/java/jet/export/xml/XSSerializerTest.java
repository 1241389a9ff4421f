/*
 * Builds a schema in memory with XSSerializer, writes it to a byte stream and reads it back with
 * setExistXSInputStream. It then checks the notation, the global attribute default, the complex
 * type's values and attribute defaults, the style-key list and the element references. A second
 * test covers a missing file, which yields null, and bytes that are not XML, which raise
 * IOException.
 */
package jet.export.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;

import org.junit.Test;

public class XSSerializerTest {

	/** a schema built while writing reads back with its notation, attributes, defaults and references */
	@Test
	public void writtenSchemaReadsBack() throws Exception {
		XSSerializer s = new XSSerializer("StyleGroupToXSD");
		s.attributes.put("GroupName", new XSAttribute("GroupName", "string", "Default"));
		XSComplexType ct = s.createComplexType("Title");
		assertNull("a second type of the name is not made", s.createComplexType("Title"));
		ct.setAttribute(new XSAttribute("StyleType", "string", "Label"));
		// FontSize is added to Title as a decimal element whose value 0.14 is later read back
		// through getValue.
		s.addTypeElement(ct, "FontSize", "decimal", false, "0.14", false);
		s.registerType("Page", "PageType");
		s.registerType("Field", "Title");
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Declaring Page with Field as its child is what gives Page the reference to Field checked
		// at the end.
		s.declareElement(doc.createElement("Page"), doc.createElement("Field"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.write(out, "UTF-8");
		XSSerializer r = XSSerializer.setExistXSInputStream(new ByteArrayInputStream(out.toByteArray()), false);

		assertEquals("StyleGroupToXSD", r.getNotation());
		// A serializer read from existing bytes is not reported as a new schema.
		assertFalse(r.isNewXS());
		assertEquals("Default", ((XSAttribute) r.attributes.get("GroupName")).getDefault());
		XSComplexType title = r.getComplexType("Title");
		assertEquals("0.14", title.getValue("FontSize"));
		assertEquals("Label", title.getAttDefault("StyleType"));
		assertNull(title.getValue("Missing"));
		// Title is the only complex type made, so it is the only style key.
		assertEquals(1, r.getStlKeys().size());
		assertEquals("Field", ((jet.export.xml.xs.RefElement) r.getElement("Page").getRefElements().get(0)).getName());
	}

	/** no file gives no schema; a document that is no XML is an IOException */
	@Test
	public void missingAndBrokenSchemas() throws Exception {
		assertNull(XSSerializer.setExistXSFile("/nonexistent/x.xsd", false));
		try {
			XSSerializer.setExistXSInputStream(new ByteArrayInputStream("not xml".getBytes()), false);
			fail();
		} catch (java.io.IOException e) {
		}
	}
}
