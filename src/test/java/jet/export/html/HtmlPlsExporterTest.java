/*
 * Feeds the paged HTML exporter a hand-written data file, interimResult_1.tmp, plus an offsets
 * table, and checks the HTML it writes to a stream. settings supplies the tag byte arrays and
 * flags that the exporter reads by key. The offsets table holds the total length and the start
 * offset of each page under pg_N. The tests check that pages come in view-list order, that a
 * page's bytes are copied exactly, and that a missing output folder is refused with a message id.
 */
package jet.export.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import jet.export.ExpException;

import org.junit.Test;

public class HtmlPlsExporterTest {

	/**
	 * The tag values are stored as UTF-8 bytes under keys spelled as the exporter reads them,
	 * while the flags stay strings.
	 */
	private static Hashtable settings(boolean multiFile) throws Exception {
		Hashtable s = new Hashtable();
		s.put("isMultifile", String.valueOf(multiFile));
		s.put("isSection508", "false");
		s.put("UrlPrefix", "report?");
		String[][] tags = {{"headerbytes", "<html><body>"}, {"divbytes", "</div>"}, {"htmltagbytes", "</body></html>"},
				{"styletagbyts", " style='"}, {"divideBlankbyts", "&nbsp;"}, {"ntagbyts", "\n"}, {"ttagbyts", "\t"},
				{"brtyts", "<br>"}, {"accbyts", " accesskey='1'"}, {"style2tagbyts", " style='width:"},
				{"style3tagbyts", " style='"}};
		for (int i = 0; i < tags.length; i++)
			s.put(tags[i][0], tags[i][1].getBytes("UTF-8"));
		return s;
	}

	@Test
	public void theStoredPagesAreWrittenInTheOrderOfTheViewList() throws Exception {
		File dir = Files.createTempDirectory("pls").toFile();
		byte[] first = "<p>first page</p>".getBytes("UTF-8");
		byte[] second = "<p>second page</p>".getBytes("UTF-8");
		// Both pages are written back to back into one file, page 1 first.
		FileOutputStream data = new FileOutputStream(new File(dir, "interimResult_1.tmp"));
		data.write(first);
		data.write(second);
		data.close();

		Hashtable offsets = new Hashtable();
		// The total is 17 + 18 = 35 bytes, and page 2 starts at offset 17.
		offsets.put("total", new Long(first.length + second.length));
		offsets.put("idx_0", new Integer(1));
		offsets.put("pg_1", new Long(0));
		offsets.put("pg_2", new Long(first.length));
		// the end of the last page is the end of the data file
		offsets.put("pg_3", new Long(0));
		Hashtable rects = new Hashtable();
		rects.put(new Integer(0), new Rectangle(0, 0, 600, 800));
		HtmlPlsParameter pages = new HtmlPlsParameter();
		// page 7 has no stored bytes and is left out
		pages.setplsViewPageList(new int[] {2, 7, 1});

		HtmlPlsExporter exporter = new HtmlPlsExporter(new File(dir, "report.html").getPath(), settings(false), rects, pages, offsets);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.exportToPlsHtml(out, 1);

		String html = out.toString("UTF-8");
		assertTrue(html.startsWith("<html><body>"));
		assertTrue(html.endsWith("</body></html>"));
		int s = html.indexOf("second page");
		int f = html.indexOf("first page");
		// "second page" must come before "first page", following the list order 2, 7, 1.
		assertTrue(s > 0 && f > s);
	}

	@Test
	public void aPageIsCopiedWithoutAByteMore() throws Exception {
		File dir = Files.createTempDirectory("pls").toFile();
		Files.write(new File(dir, "interimResult_1.tmp").toPath(), "<p>only page</p>".getBytes("UTF-8"));
		Hashtable offsets = new Hashtable();
		// 16 is the byte length of "<p>only page</p>".
		offsets.put("total", new Long(16));
		offsets.put("idx_0", new Integer(1));
		offsets.put("pg_1", new Long(0));
		// An end offset of 0 again stands for the end of the data file.
		offsets.put("pg_2", new Long(0));
		Hashtable rects = new Hashtable();
		rects.put(new Integer(0), new Rectangle(0, 0, 600, 800));
		HtmlPlsParameter pages = new HtmlPlsParameter();
		pages.setplsViewPageList(new int[] {1});

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new HtmlPlsExporter(new File(dir, "report.html").getPath(), settings(false), rects, pages, offsets).exportToPlsHtml(out, 1);

		String html = out.toString("UTF-8");
		assertTrue(html.contains("<p>only page</p>"));
		// No NUL character means only the 16 stored bytes were written, with no unfilled buffer
		// space.
		assertEquals(-1, html.indexOf('\0'));
	}

	@Test
	public void aMissingFolderIsRefused() throws Exception {
		try {
			// The multi-file setting is on, and the output folder does not exist.
			new HtmlPlsExporter("/no/such/folder/report.html", settings(true), new Hashtable(), new HtmlPlsParameter(), new Hashtable());
		} catch (ExpException e) {
			assertEquals(406003, e.getMsgId());
			return;
		}
		// Reached only if the constructor returned without throwing.
		throw new AssertionError("no error");
	}
}
