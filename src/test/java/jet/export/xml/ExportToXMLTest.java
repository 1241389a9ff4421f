/*
 * Exports a two-page report to XML through the export engine and checks the returned list: the
 * absolute .xml path comes first and the .xsd path second. The document must hold the page texts
 * in order, have two children under its root and carry the ResultToXML schema notation. It must
 * also validate against the written schema through the standard javax.xml validation API, which
 * throws on any violation.
 */
package jet.export.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;

import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToXMLTest {
	@Test
	public void theResultPagesBecomeADocumentWithItsSchema() throws Exception {
		File dir = Files.createTempDirectory("xml").toFile();

		List files = ExportEngine.exportToXmlFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), null, null);

		// The engine adds the .xml and .xsd extensions to the base path orders.
		assertEquals(new File(dir, "orders.xml").getAbsolutePath(), files.get(0));
		assertEquals(new File(dir, "orders.xsd").getAbsolutePath(), files.get(1));
		String xml = new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "UTF-8");
		assertTrue(xml, xml.indexOf(">Orders<") > 0 && xml.indexOf(">Orders<") < xml.indexOf(">Total<"));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File((String) files.get(0)));
		assertEquals(2, doc.getDocumentElement().getChildNodes().getLength());
		// the schema written beside it is the result's own, and the document is valid by it
		assertEquals("ResultToXML", XSSerializer.setExistXSFile((String) files.get(1), false).getNotation());
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File((String) files.get(1)))
				.newValidator().validate(new StreamSource(new File((String) files.get(0))));
	}
}
