/*
 * Drives the RTF object factory directly: pages made from PageInfo, with shapes, bookmarks and
 * text boxes, are added to its document, which is output to an in-memory stream and read back as
 * ISO-8859-1. The write helper builds n identical landscape pages, each with a bookmark and a red
 * rectangle with a 30-twip line, so the first test can check page order, section breaks, shape
 * geometry and brace balance. The second test checks that a text box enters its font and colour in
 * the document tables and that the code page follows the factory's encoding.
 */
package jet.export.rtf.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import jet.export.rtf.api.DocPage;
import jet.export.rtf.api.FillInfo;
import jet.export.rtf.api.LineInfo;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.RTFDoc;
import jet.export.util.ExportCache;

public class RTFDocWriterTest {

	/**
	 * The width 16838 is greater than the height 11906, which the first test expects to see as
	 * \landscape; the author holds braces so that their escaping can be checked.
	 */
	private static String write(int pages) throws Exception {
		RtfObjectFactory factory = new RtfObjectFactory(new ExportCache(null, "rtf"), "Cp1252");
		RTFDoc doc = factory.getDoc();
		doc.setAuthor("a{b}");
		for (int i = 0; i < pages; i++) {
			DocPage page = factory.createPage(new PageInfo(16838, 11906, 1440, 1440, 1440, 1440, Color.white));
			page.insertBookMark("p" + i);
			FillInfo fill = new FillInfo();
			fill.setFillColor(Color.red);
			LineInfo line = new LineInfo();
			line.setLineWidth(30);
			page.drawShape(0, 0, 100, 100, fill, line, 1);
			doc.addPage(page);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream buf = new BufferedOutputStream(out);
		doc.output(buf);
		// The buffered stream must be flushed before the byte array is read, or the tail of the
		// document could still be in the buffer.
		buf.flush();
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	@Test
	public void pagesPastTheBufferKeepTheirOrderThroughTheDisk() throws Exception {
		String rtf = write(8);
		assertTrue(rtf.startsWith("{\\rtf1\\ansi\\ansicpg1252"));
		assertTrue(rtf.contains("{\\author a\\{b\\}}"));
		// the first page carries the document settings, the others start a new section
		assertTrue(rtf.contains("\\paperw16838\\paperh11906"));
		assertTrue(rtf.contains("\\landscape"));
		// Splitting on \sect} yields one piece more than there are matches, so 8 pages give 7
		// section ends.
		assertEquals(7, rtf.split("\\\\sect\\}").length - 1);
		int last = -1;
		for (int i = 0; i < 8; i++) {
			int at = rtf.indexOf("{\\*\\bkmkstart p" + i + "}");
			assertTrue("page " + i, at > last);
			last = at;
		}
		// a 30 twip line insets the rectangle by 15 and fills it in red (0x0000ff as BGR)
		assertTrue(rtf.contains("\\shpleft15\\shptop15\\shpbottom85\\shpright85"));
		assertTrue(rtf.contains("{\\sp{\\sn fillColor}{\\sv 255}}"));
		assertTrue(rtf.endsWith("}"));
		// Tracks brace depth and skips the character after each backslash, so escaped braces such
		// as \{ in the author are not counted; a depth of 0 at the end means every group closes.
		int depth = 0;
		for (int i = 0; i < rtf.length(); i++) {
			char c = rtf.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '{')
				depth++;
			else if (c == '}')
				depth--;
		}
		assertEquals(0, depth);
	}

	@Test
	public void textBoxesRegisterTheirFontAndColorInTheDocumentTables() throws Exception {
		RtfObjectFactory factory = new RtfObjectFactory(new ExportCache(null, "rtf"), "GBK");
		RTFDoc doc = factory.getDoc();
		DocPage page = factory.createPage(new PageInfo(11906, 16838, 0, 0, 0, 0, null));
		page.addTextBox(new RtfTextBox(doc.getGlobalDoc(), 100, 200, 1000, 300, "x{y}\u00e9",
				new java.awt.Font("Serif", java.awt.Font.BOLD, 11), Color.blue, 1));
		doc.addPage(page);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream buf = new BufferedOutputStream(out);
		doc.output(buf);
		buf.flush();
		String rtf = new String(out.toByteArray(), "ISO-8859-1");
		// The GBK encoding shows up as code page 936 in the header.
		assertTrue(rtf.startsWith("{\\rtf1\\ansi\\ansicpg936"));
		assertTrue(rtf.contains("{\\f1\\fnil Serif;}"));
		assertTrue(rtf.contains("{\\colortbl;\\red0\\green0\\blue255;}"));
		// The right and bottom edges are origin plus size: 100 + 1000 = 1100 and 200 + 300 = 500.
		assertTrue(rtf.contains("\\shpleft100\\shptop200\\shpright1100\\shpbottom500"));
		assertTrue(rtf.contains("\\qr\\f1\\fs22\\b\\cf1 x\\{y\\}\\u233?\\par"));
	}
}
