package jet.jetc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import jet.report.JetRptPicture;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class JetCBinaryFormTest {

	private static File temp(String suffix) throws Exception {
		File f = File.createTempFile("tmpl", suffix);
		f.deleteOnExit();
		return f;
	}

	private static JetRptReportSet reportSet() {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = logic.createReportSet(null);
		JetRptReport rpt = logic.addReport(set, logic.createReport());
		rpt.setDisplayName("Customers");
		JetRptPicture picture = new JetRptPicture();
		picture.pictureName.set("logo.png");
		ObjectLogicFactory.getBasicComponentLogic().add(rpt.getRptBody(), picture);
		JetRptTextField field = new JetRptTextField();
		// The non-ASCII character checks that text survives the binary form's encoding.
		field.text.set("Total \u00e9");
		ObjectLogicFactory.getBasicComponentLogic().add(rpt.getRptBody(), field);
		return set;
	}

	private static void assertSameReport(JetRptReportSet expected, Object read) {
		// The report is looked up by its instance name in the set that was read, not by position.
		JetRptReport want = (JetRptReport) expected.getReports().getChildren().get(0);
		JetRptReport got = (JetRptReport) ((JetRptReportSet) read).getReport(want.getInstName());
		assertEquals("Customers", got.getDisplayName());
		Vector body = got.getRptBody().getChildren();
		// The text field was added last and the picture just before it, so both are found from the
		// end of the body.
		JetRptTextField field = (JetRptTextField) body.get(body.size() - 1);
		assertEquals("Total \u00e9", field.text.get());
		assertEquals("logo.png", ((JetRptPicture) body.get(body.size() - 2)).pictureName.get());
	}

	/** A report set holding a picture, written in the binary form, is read back by the reader and by both loaders; the cached loader hands the same tree (or catalog) again. */
	@Test
	public void reportSetIsReadBackFromTheBinaryForm() throws Exception {
		JetRptReportSet set = reportSet();
		File cls = temp(".cls");
		new JetCWriter().write(set, cls.getPath(), "Main");

		assertSameReport(set, new JetCReader().read(cls.getPath()));
		assertSameReport(set, new LoaderNoCache(cls.getPath()).loadObject(false));
		JetRptReportSet viaTools = ReportTools.loadReportSet(cls.getPath(), null, false, null);
		assertSameReport(set, viaTools);
		// A set loaded through ReportTools records the path it came from.
		assertEquals(cls.getPath(), viaTools.getFullFileName());
		// Without a cache each load builds a new tree.
		assertNotSame(new LoaderNoCache(cls.getPath()).loadObject(false), new LoaderNoCache(cls.getPath()).loadObject(false));

		// The manager is taken before caching is switched on, and restore() runs in finally so
		// later tests get it back.
		EngineCacheState saved = new EngineCacheState();
		try {
			ReportLoader.setCacheSize(2);
			Object first = new ReportLoader(cls.getPath()).loadObject(false);
			assertSameReport(set, first);
			// With the cache on, a second loader for the same path hands back the very same
			// object.
			assertSame(first, new ReportLoader(cls.getPath()).loadObject(false));
			// catalogs are kept apart from reports, and read through ReportTools as well
			File cat = temp(".cat");
			new JetCWriter().write(new JetUUniverse(), cat.getPath(), "Catalog");
			JetUUniverse catalog = ReportTools.loadUniverse(cat.getPath());
			assertSame(catalog, ReportTools.loadUniverse(cat.getPath()));
		} finally {
			saved.restore();
		}
	}

	/** Keeps the shared cache manager as it was before a test turned caching on. */
	private static class EngineCacheState {
		final jet.util.EnginePerformance manager = ReportLoader.getJetCManager();

		void restore() {
			LoaderNoCache.clearMem();
			ReportLoader.setJetCManager(manager);
		}
	}

	private static int failureOf(String firstLine) throws Exception {
		try {
			// The first line is followed by a newline and encoded as ISO 8859-1, so its bytes
			// match its characters.
			new LoaderNoCache().loadObject(new ByteArrayInputStream((firstLine + "\n").getBytes("8859_1")), false,
					LoaderNoCache.INPUTSTREAM_RPT);
		} catch (ReadFailureException e) {
			return e.getMsgId();
		}
		fail("read " + firstLine);
		// Never reached after fail(), but the method must still return a value.
		return 0;
	}

	/** No file name, a missing file and a file that is neither text nor binary are refused with a read failure. */
	@Test
	public void unreadableTemplatesAreRefused() throws Exception {
		try {
			new JetCReader().read((String) null);
			fail("read a null file name");
		} catch (ReadFailureException e) {
			// refused, the process goes on
		}
		try {
			new LoaderNoCache(new File(temp(".d"), "none.cls").getPath()).loadObject(false);
			fail("read a missing file");
		} catch (ReadFailureException e) {
			// The parent given is a plain file, not a directory, so the path under it can never
			// exist.
			assertEquals(200049, e.getMsgId());
		}
		// a text stream whose first line is neither a version nor the binary header, short or long
		assertEquals(200095, failureOf("junk"));
		assertEquals(200095, failureOf("not a template at all"));
	}
}
