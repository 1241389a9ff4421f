package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.FindResult;
import jet.exception.JREngineErrorException;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.util.EngineErrorListener;

import org.junit.Test;

/**
 * Report sets run behind the engine bean's product check: the set engine the bean makes runs
 * the report on the rows of an HSQLDB table, lays it out into pages and hands back the result.
 */
public class JRSetEngineRunTest {

	/** Runs the fixture's report in the page mode on a table of n rows and waits for its result. */
	private static Communicator run(String db, int rows, String pageMode) throws Exception {
		JetUUniverse catalog = ReportFixture.catalog(db, rows);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(pageMode);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setSingleThread(true);
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		engine.runReport();
		String rpt = rs.getCurReportId();
		Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		c.waitFinished();
		return c;
	}

	/** The texts of the fields of a page, in layout order. */
	private static Vector texts(Communicator c, int page) throws Exception {
		Vector out = new Vector();
		collect(c.getPage(page).getChildren(), out);
		return out;
	}

	private static void collect(Vector children, Vector out) {
		for (int i = 0; children != null && i < children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof DSField)
				out.add(((DSField) o).getText());
			else if (o instanceof DSContainer)
				collect(((DSContainer) o).getChildren(), out);
		}
	}

	@Test
	public void aReportSetRunsOnTheDatabaseIntoPagesHoldingTheRows() throws Exception {
		Communicator c = run("runset", 3, JetRptReport.LOGIC_PAGE);
		assertTrue(c.isFinish());
		assertEquals(1, c.getPageNum());
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima]",
				texts(c, 1).toString());
		// the result's finder walks the pages for a text, and tells when there is none
		FindResult hit = c.findNext("Customer2", 1, false, false);
		assertEquals(1, hit.page);
		assertEquals(-1, c.findNext("Nobody", 1, false, false).page);
	}

	@Test
	public void rowsBeyondAPageBreakOntoTheNextPages() throws Exception {
		Communicator c = run("runpages", 300, JetRptReport.PHYSICAL_PAGE);
		int pages = c.getPageNum();
		assertTrue("pages: " + pages, pages > 1);
		Vector all = new Vector();
		for (int p = 1; p <= pages; p++) {
			Vector t = texts(c, p);
			assertTrue("page " + p + " is empty", t.size() > 0);
			all.addAll(t);
		}
		// the label heads the first page only, then each row once, in the table's order
		assertEquals("Customer list", all.get(0));
		assertEquals(1 + 2 * 300, all.size());
		for (int i = 1; i <= 300; i++)
			assertEquals("Customer" + i, all.get(2 * i - 1));
		assertTrue(texts(c, pages).contains("Customer300"));
		assertEquals(-1, c.findNext("Customer301", 1, false, false).page);
		assertEquals(pages, c.findNext("Customer300", 1, false, false).page);
	}

	@Test
	public void theBeanRefusesARunWithoutAValidKey() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("refused", 1);
		final Vector errors = new Vector();
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setReportSet(ReportFixture.reportSet(catalog));
		bean.setSingleThread(true);
		bean.addEngineListener(new EngineErrorListener() {
			public void noteError(Thread t, Exception e, int level, String msg) {
				errors.add(e);
			}
		});
		bean.runReport();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).toString(), errors.get(0) instanceof JREngineErrorException);
		assertNull(bean.getCommunicator());
	}
}
