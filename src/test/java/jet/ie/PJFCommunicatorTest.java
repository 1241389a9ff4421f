/*
 * Saves a report result through the RST exporter and reads it back with PJFCommunicator. The
 * source result is a dynamic proxy of Communicator that answers only page count, header info and
 * empty pages, and throws on getContent as a local result does. The exporter must therefore build
 * the file from pages and header alone. The tests check that catalog, report, locale, pages and
 * paper survive in plain and zipped files, and that a read-back result can be saved again. They
 * also check that a file with another leading marker raises VersionException.
 */
package jet.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Vector;

import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.ReportHeaderInfo;

import org.junit.Test;

public class PJFCommunicatorTest {

	/** A finished local result of the given pages: like the engine's, it has no content of its own. */
	private static Communicator result(final int pages) {
		// The paper is 960 by 1200 with 48-unit margins; the PageFormat read back gives these at
		// three quarters, 720 by 900.
		final ReportHeaderInfo rhi = new ReportHeaderInfo();
		rhi.setPaperArea(new Rectangle(0, 0, 960, 1200));
		rhi.setPrintableArea(new Rectangle(48, 48, 864, 1104));
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					// Every method other than the four named returns null.
					public Object invoke(Object p, Method m, Object[] args) {
						String n = m.getName();
						if (n.equals("getContent"))
							throw new RuntimeException("Can not access this method on local commuicator.");
						if (n.equals("getPageNum"))
							return Integer.valueOf(pages);
						if (n.equals("getHeaderInfo"))
							return rhi;
						// Each page is empty and carries the requested index, which the reader
						// later returns from getPageNum.
						if (n.equals("getPage"))
							return new DSPage(null, ((Integer) args[0]).intValue());
						return null;
					}
				});
	}

	/**
	 * Writes the result to a new temp file; all setters run before saveRSTFile writes it.
	 */
	private static File save(Communicator comm, boolean zip) throws Exception {
		File f = File.createTempFile("result", ".rst");
		f.deleteOnExit();
		RSTExporter exporter = RSTExporterFactory.createRSTExporter(0);
		exporter.zipRST(zip);
		exporter.setCommunicators("Sample.cat", "Orders.cls", comm);
		// The locale stored here is what getLocale returns after reading.
		exporter.setNLSManager("Sample.cat", "Orders.cls", Locale.FRANCE);
		Vector infos = new Vector();
		infos.add("Orders.cls");
		exporter.setReportInfos(infos);
		exporter.setFileName(f.getPath());
		exporter.saveRSTFile();
		return f;
	}

	/** A result saved to a result file, plain or zipped, is read back page by page with its paper. */
	@Test
	public void aSavedResultIsReadBack() throws Exception {
		// zip 0 writes a plain file and 1 a zipped one, and the same checks run on each.
		for (int zip = 0; zip < 2; zip++) {
			PJFCommunicator read = new PJFCommunicator(save(result(3), zip == 1).getPath());
			assertEquals("Sample.cat", read.getCatalogName());
			assertEquals("Orders.cls", read.getReportName());
			assertEquals(Locale.FRANCE, read.getLocale());
			assertEquals("Orders.cls", read.getReportInfos().get(0));
			assertEquals(3, read.getPageNum());
			// Page 2 keeps its number and stays empty like its source; page 4 lies beyond the
			// three saved pages, so it comes back null.
			assertEquals(2, read.getPage(2).getPageNum());
			assertEquals(0, read.getPage(2).size());
			assertNull(read.getPage(4));
			assertEquals(new Rectangle(48, 48, 864, 1104), read.getPage(1).getPrintableArea());
			// 960 wide becomes 720 and 1200 high becomes 900, a factor of 0.75.
			PageFormat pf = read.getPageFormat(0);
			assertEquals(720.0, pf.getWidth(), 0.001);
			assertEquals(900.0, pf.getHeight(), 0.001);
		}
	}

	/** A file read back can be saved again from its own content; a file of another kind is refused. */
	@Test
	public void aReadResultSavesItsContentAgainAndOtherFilesAreRefused() throws Exception {
		PJFCommunicator read = new PJFCommunicator(save(result(2), false).getPath());
		// A PJFCommunicator is itself a Communicator, so the exporter saves from its read content,
		// here zipped.
		PJFCommunicator again = new PJFCommunicator(save(read, true).getPath());
		assertEquals(2, again.getPageNum());
		File other = File.createTempFile("other", ".rst");
		other.deleteOnExit();
		// The file starts with a different UTF string, so the reader must reject it as not a
		// result file.
		java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(other));
		out.writeUTF("NOTRST");
		out.close();
		try {
			new PJFCommunicator(other.getPath());
			fail("a file of another kind is read");
		} catch (VersionException expected) {
		}
	}
}
