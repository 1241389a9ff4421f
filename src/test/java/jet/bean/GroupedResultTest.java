/*
 * Runs a customer catalog grouped by CITY and checks its pages as the AWT viewer shows them, as a
 * saved .rst result file read back through PJFCommunicator, under numeric interval grouping, and
 * in the HTML, xls, rtf and PostScript exports. grouped() builds the report set, stores it in the
 * static field set and runs it in physical page mode, so 60 rows fill two pages. The result-file
 * test reads set after calling grouped, so in that test grouped must run first.
 */
package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jet.datastream.Communicator;
import jet.export.ExportEngine;
import jet.ie.PJFCommunicator;
import jet.ie.RSTExporter;
import jet.report.JetLink;
import jet.report.JetRptDBField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSystemField;
import jet.report.specialFunc.grpByRange.NumbericIntervalGrpBy;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.thinviewer.JReportContainer;
import jet.thinviewer.JReportField;
import jet.thinviewer.JReportViewer;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * A report of 60 rows grouped by city over two pages, as the viewer shows it, a result file keeps
 * it and the page exports write it.
 */
public class GroupedResultTest {
	/**
	 * Written by grouped; it holds only the last set built, which is read back to bind the saved
	 * result file to its report.
	 */
	private static JetRptReportSet set;

	private static Communicator grouped(String db) throws Exception {
		JetUUniverse catalog = ReportFixture.catalog(db, 60);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		set = ReportFixture.reportSet(catalog, none, none, "CITY");
		return JRSetEngineRunTest.run(catalog, set, JetRptReport.PHYSICAL_PAGE, null, null, true);
	}

	/** The fields shown in the page area; fails on a field outside it or a container that erases with a colour not its own. */
	private static int shownFields(Container c, Container page) {
		// Counts the JReportField components at this level and adds those found by recursing into
		// every nested Container.
		int n = 0;
		for (Component k : c.getComponents()) {
			if (k instanceof JReportField) {
				// Maps the field's location into the page's coordinates, so a field deep inside
				// nested containers is checked against the page's own height; for example, y 10 in
				// a child at y 500 of a 400-high page gives 510 and fails.
				int y = SwingUtilities.convertPoint(c, k.getLocation(), page).y;
				assertTrue("a field at y " + y, y >= 0 && y < page.getHeight());
				n++;
			}
			if (k instanceof JReportContainer)
				assertFalse(((JReportContainer) k).hasEraser());
			// A JReportField that is itself a Container is also searched for fields within it.
			if (k instanceof Container)
				n += shownFields((Container) k, page);
		}
		return n;
	}

	/** the group marks, the rows continued on page 2 and the page's own white */
	@Test
	public void theViewerShowsTheRowsOfEachPageInsideThePage() throws Exception {
		Communicator c = grouped("groupview");
		assertEquals(2, c.getPageNum());
		JReportViewer viewer = new JReportViewer(c);
		viewer.setUsingThread(false);
		Frame frame = new Frame();
		frame.add(viewer);
		frame.setSize(600, 400);
		// Shown so the page component gets a real size; shownFields checks against
		// page.getHeight().
		frame.setVisible(true);
		try {
			viewer.firstPage();
			// The same page container is searched again after nextPage, now holding page 2.
			Container page = (Container) viewer.getComponent(0);
			// Each text the result gives for the page must be a field shown inside the page area.
			assertEquals(JRSetEngineRunTest.texts(c, 1).size(), shownFields(page, page));
			viewer.nextPage();
			assertEquals(JRSetEngineRunTest.texts(c, 2).size(), shownFields(page, page));
			assertEquals(JReportViewer.STATUS_OK, viewer.getStatus());
		} finally {
			// Disposed in finally so a failed assertion does not leave the window open.
			frame.dispose();
		}
	}

	@Test
	public void aResultFileGivesBackThePagesOfTheGroups() throws Exception {
		Communicator c = grouped("groupfile");
		File f = File.createTempFile("grouped", ".rst");
		f.deleteOnExit();
		RSTExporter exporter = new RSTExporter();
		exporter.setCommunicators("groupfile.cat", "customers.cls", c);
		exporter.setFileName(f.getPath());
		exporter.saveRSTFile();
		PJFCommunicator file = new PJFCommunicator(f.getPath());
		// Binds the file to the report of the set that grouped stored.
		file.setReport(set.getReport(set.getCurReportId()));
		assertEquals(2, file.getPageNum());
		// Both pages must give the same texts, in the same order, as the run they were saved from.
		for (int p = 1; p <= 2; p++)
			assertEquals(JRSetEngineRunTest.texts(c, p), JRSetEngineRunTest.texts(file, p));
	}

	/** IDs grouped in intervals of 5: each interval's rows under a header whose group name field names it. */
	@Test
	public void aNumberGroupedInIntervalsShowsEachIntervalUnderItsName() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("groupinterval", 7);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "ID");
		JetRptGroupPanel group = (JetRptGroupPanel) ReportFixture.components(rs.getReport(rs.getCurReportId()),
				JetRptGroupPanel.class).get(0);
		// With an interval of 5, IDs 1 to 7 fall into "0 - 5" (1 to 4) and "5 - 10" (5 to 7), as
		// the expected texts show.
		NumbericIntervalGrpBy every5 = new NumbericIntervalGrpBy();
		every5.interval.set(5);
		group.setSpecialFunction(every5);
		// Adds to the group header a field of type 37 named after system field 9; the expected
		// texts show it printing each interval's name.
		ObjectLogicFactory.getBasicComponentLogic().add(group.getHeader(), ObjectLogicFactory.getSimpleComponentLogic()
				.createSimpleField(JetRptSystemField.getPresentationName(9), 37));
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		assertEquals("[Customer list, 1, 0 - 5, Customer1, Lima, Customer2, Oslo, Customer3, Lima, Customer4, Oslo, "
				+ "5, 5 - 10, Customer5, Lima, Customer6, Oslo, Customer7, Lima]", JRSetEngineRunTest.texts(c, 1).toString());
	}

	/** the text as a PostScript hex string */
	static String hex(String s) {
		// Writes each char as at least two lowercase hex digits, so "Li" gives "<4c69>"; a char
		// above 0xff gives more digits.
		StringBuffer b = new StringBuffer("<");
		for (int i = 0; i < s.length(); i++)
			b.append(String.format("%02x", (int) s.charAt(i)));
		return b.append('>').toString();
	}

	/**
	 * The HTML export asked for a file per page writes each page into a file of its own, the second
	 * beside the first; with hyperlinks on, the name of each row is a link to the URL of its row,
	 * with them off a text.
	 */
	@Test
	public void theHtmlExportWritesAFilePerPageAndLinksTheRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("grouphtml", 60);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		for (Object o : ReportFixture.components(rs.getReport(rs.getCurReportId()), JetRptDBField.class))
			if ("NAME".equals(((JetRptDBField) o).columnName.get())) {
				JetLink link = ((JetRptDBField) o).getLinkProperty();
				link.setLinkType(JetLink.LINK_TYPE_URL);
				link.setURLValue("http://example.com/c?name=", "NAME", "", "");
			}
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		File dir = Files.createTempDirectory("grouphtml").toFile();
		HtmlParameter para = new HtmlParameter();
		// With multiple files, page 2 goes to g_2.html beside g.html, as asserted below.
		para.setIsExportToMultiFiles(true);

		List files = ExportEngine.exportToHtmlFile(c, new File(dir, "g.html").getPath(), para, null);

		assertEquals("[" + new File(dir, "g.html") + ", " + new File(dir, "g_2.html") + "]", files.toString());
		String first = new String(Files.readAllBytes(new File(dir, "g.html").toPath()), "UTF-8");
		String second = new String(Files.readAllBytes(new File(dir, "g_2.html").toPath()), "UTF-8");
		assertTrue(first, first.contains("<td><a href=\"http://example.com/c?name=Customer1\">Customer1</a></td>")
				&& !first.contains(">Customer60<"));
		assertTrue(second, second.contains("<td><a href=\"http://example.com/c?name=Customer60\">Customer60</a></td>")
				&& !second.contains(">Customer1<"));
		// A fresh parameter, so the multi-file setting of the first export does not carry over;
		// with hyperlinks off the names are plain cells.
		para = new HtmlParameter();
		para.setHasHyperlink(false);
		String plain = JRSetEngineRunTest.written(ExportEngine.exportToHtmlFile(c, new File(dir, "p.html").getPath(), para, null));
		assertTrue(plain, plain.contains("<td>Customer1</td>") && plain.contains("<td>Customer60</td>") && !plain.contains("<a "));
	}

	@Test
	public void thePageExportsWriteTheGroupsAndTheirRows() throws Exception {
		Communicator c = grouped("groupexport");
		File dir = Files.createTempDirectory("grouped").toFile();
		String xls = (String) ExportEngine.exportToExcelFile(c, new File(dir, "g.xls").getPath(), null, null).get(0);
		FileInputStream in = new FileInputStream(xls);
		String text = new ExcelExtractor(new HSSFWorkbook(in)).getText();
		in.close();
		assertTrue(text, text.contains("Lima") && text.contains("Customer59"));
		String[] files = {(String) ExportEngine.exportToRtfFile(c, new File(dir, "g.rtf").getPath(), null, null).get(0),
				(String) ExportEngine.exportToHtmlFile(c, new File(dir, "g.html").getPath(), null, null).get(0)};
		for (String s : files) {
			// ISO-8859-1 maps every byte to one char, so the search works whatever bytes the rtf
			// or html file holds.
			text = new String(Files.readAllBytes(new File(s).toPath()), "ISO-8859-1");
			assertTrue(s, text.contains("Lima") && text.contains("Customer59"));
		}
		String ps = (String) ExportEngine.exportToPsFile(c, new File(dir, "g.ps").getPath(), null, null).get(0);
		text = new String(Files.readAllBytes(new File(ps).toPath()), "ISO-8859-1");
		// The PostScript output holds the strings in hex form, so the test searches for their
		// hex().
		assertTrue(text.contains(hex("Lima")) && text.contains(hex("Customer59")));
	}
}
