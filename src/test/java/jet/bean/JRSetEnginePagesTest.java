package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;

import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.JRVisiableResult;
import jet.export.ExportEngine;
import jet.report.JetRptPageStart;
import jet.report.JetRptSectionPageHeader;
import jet.report.fax.ExportToImage;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * The pages of a run on paper pages as the fax job renders them to images and as a printer
 * prints them (a Pageable's page format and printable), and the page header they show; the size
 * of a logic page.
 */
public class JRSetEnginePagesTest {

	/** {dark pixels, left, top, right, bottom} of the ink of the image */
	private static int[] ink(BufferedImage img) {
		// Left and top start at Integer.MAX_VALUE and right and bottom at -1, so an image with no
		// dark pixel returns them unchanged and k[0] is 0.
		int[] r = { 0, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				Color c = new Color(img.getRGB(x, y));
				// A pixel counts as ink only when its red, green and blue sum below 300 (an
				// average under 100 of 255), so light anti-aliased edges are left out.
				if (c.getRed() + c.getGreen() + c.getBlue() < 300) {
					r[0]++;
					r[1] = Math.min(r[1], x);
					r[2] = Math.min(r[2], y);
					r[3] = Math.max(r[3], x);
					r[4] = Math.max(r[4], y);
				}
			}
		return r;
	}

	@Test
	public void thePageImageOfTheFaxJobShowsTheRows() throws Exception {
		Communicator c = JRSetEngineRunTest.run("pagesimage", 3, JetRptReport.PHYSICAL_PAGE);
		int[] k = ink((BufferedImage) new ExportToImage(c).getImage(0));
		assertTrue(k[0] + " dark pixels", k[0] > 200);
	}

	@Test
	public void aPrintedPageFillsItsImageableArea() throws Exception {
		Communicator c = JRSetEngineRunTest.run("pagesprint", 50, JetRptReport.PHYSICAL_PAGE);
		PageFormat pf = c.getPageFormat(0);
		// The image covers the whole paper, not just the imageable area, so ink printed outside
		// that area would show up in the bounds checked below.
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A TYPE_INT_RGB image starts black, so without this white fill every pixel would count as
		// ink.
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		c.getPrintable(0).print(g, pf, 0);
		g.dispose();
		int[] k = ink(img);
		double x = pf.getImageableX(), y = pf.getImageableY(), h = pf.getImageableHeight();
		String got = "ink " + k[1] + "," + k[2] + " to " + k[3] + "," + k[4] + " in " + x + "," + y + " " + pf.getImageableWidth() + "x" + h;
		// inside the imageable area, and a full page down to its last fifth
		assertTrue(got, k[1] >= x && k[2] >= y && k[3] <= x + pf.getImageableWidth() && k[4] <= y + h);
		// With 50 rows the page should be full, so the lowest ink must lie below 80% of the
		// imageable height.
		assertTrue(got, k[4] > y + 0.8 * h);
	}

	/** A page printed (as a PostScript export prints it) stays as laid out for the outputs after it. */
	@Test
	public void aTextExportAfterAPostScriptOneHoldsEveryRow() throws Exception {
		Communicator c = JRSetEngineRunTest.run("pagesps", 60, JetRptReport.PHYSICAL_PAGE);
		File dir = Files.createTempDirectory("pagesps").toFile();
		// The PostScript export runs first on purpose, so the text export that follows shows
		// whether printing changed the laid-out pages.
		ExportEngine.exportToPsFile(c, new File(dir, "p").getPath(), null, null);
		String text = JRSetEngineRunTest.written(ExportEngine.exportToTextFile(c, new File(dir, "p").getPath(), null, null));
		for (int i = 1; i <= 60; i++)
			assertTrue("Customer" + i, text.matches("(?s).*\\bCustomer" + i + "\\b.*"));
	}

	/** The page header of the banded object shows each paper page's number and the total. */
	@Test
	public void pageHeaderOfABandedObjectShowsPageNOfM() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("pagesheader", 60);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		pageNOfMHeader(rs);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		int n = c.getPageNum();
		// More than one page is needed so that "of n" is checked against a real total.
		assertTrue(n + " pages", n > 1);
		for (int p = 1; p <= n; p++)
			assertTrue(JRSetEngineRunTest.texts(c, p).toString(),
					JRSetEngineRunTest.texts(c, p).contains("Page " + p + " of " + n));
	}

	/**
	 * The page header of a banded object in the body of a sub report marked embedded shows on the
	 * pages the sub report runs on.
	 */
	@Test
	public void pageHeaderOfABandedObjectInAnEmbeddedSubReportShowsPageNOfM() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("pagessubheader", 60);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String main = rs.getCurReportId(), cities = ReportFixture.cities(rs);
		pageNOfMHeader(rs);
		rs.setCurReportId(main);
		ReportFixture.subReport(rs, cities).embedded.set(true);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		int n = c.getPageNum();
		assertTrue(n + " pages", n > 1);
		for (int p = 1; p <= n; p++)
			assertTrue(JRSetEngineRunTest.texts(c, p).toString(),
					JRSetEngineRunTest.texts(c, p).contains("Page " + p + " of " + n));
	}

	/** Adds a page header showing "Page N of M" to the banded object of the set's current report. */
	private static void pageNOfMHeader(JetRptReportSet rs) {
		JetRptSectionPageHeader header = new JetRptSectionPageHeader();
		header.setEditable();
		header.height.setUnitValue(1440);
		header.add(ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("Page N of M", 37));
		ObjectLogicFactory.getSectionObjectLogic().addSectionPageHeader(ReportFixture.sectionObject(rs), header, 0);
		rs.createNamingSystem();
	}

	/** A logic page's printable area is what it holds, its page area the page panel grown by it. */
	@Test
	public void aLogicPageIsTheSizeOfWhatItHolds() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("pageslogic", 3);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptPageStart start = (JetRptPageStart) rs.getReport(rs.getCurReportId()).getRptBody().getChildren().get(0);
		Rectangle panel = start.getPagePanel().getUnitBounds(), client = start.getPagePanel().getUnitClientBounds();

		DSPage page = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true).getPage(1);
		Rectangle body = ((JRVisiableResult) page.getChildren().get(0)).getUnitBounds();
		assertEquals(body.getSize(), page.getPrintableArea().getSize());
		// The page area is the body grown by the panel's border. For example, a panel 100 wide
		// with a client area 90 wide around a body 50 wide gives 60.
		assertEquals(new Dimension(body.width + panel.width - client.width, body.height + panel.height - client.height),
				page.getPageArea().getSize());
	}
}
