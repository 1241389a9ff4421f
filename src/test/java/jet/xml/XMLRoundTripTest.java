/*
 * Parses XML text with XMLTools and writes it back in canonical form with XMLWriter, and checks
 * that text which is not well-formed yields null instead of a document, whether it is read from a
 * stream or from a file path.
 */
package jet.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;

public class XMLRoundTripTest {
	@Test
	public void canonicalTextSortsAttributesAndEscapesAndReadsBack() throws Exception {
		Document doc = XMLTools.getDocument(new ByteArrayInputStream("<r b=\"2\" a=\"x&amp;y\"><c>1 &lt; 2</c><d/></r>".getBytes("UTF-8")));
		StringWriter w = new StringWriter();
		XMLWriter writer = new XMLWriter();
		writer.setOutput(w);
		writer.setCanonical(true);
		writer.writeNode(doc);
		// Attributes come out sorted by name, a before b, and the escapes &amp; and &lt; are
		// written back as they were read.
		assertEquals("<r a=\"x&amp;y\" b=\"2\"><c>1 &lt; 2</c><d/></r>", w.toString());
	}

	@Test
	public void textThatIsNotXMLGivesNoDocument() throws Exception {
		assertNull(XMLTools.getDocument(new ByteArrayInputStream("<r>".getBytes("UTF-8"))));
		File f = File.createTempFile("bad", ".xml");
		java.nio.file.Files.write(f.toPath(), "not xml".getBytes("UTF-8"));
		assertNull(XMLTools.getDocument(f.getPath()));
	}
}
