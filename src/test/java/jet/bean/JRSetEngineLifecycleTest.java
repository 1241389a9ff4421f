package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jet.datastream.Communicator;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * The lifecycle of the set engine behind the bean's product check: the same engine runs the
 * report set again, also after a run stopped mid-way.
 */
public class JRSetEngineLifecycleTest {

	@Test
	public void theSameSetEngineRunsTheUnchangedReportSetAgain() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("lcrerun", 3);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		// Logical page mode keeps all three rows on page 1.
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		String rpt = rs.getCurReportId();
		// Both passes use the same engine and the unchanged set, and each must give the same
		// texts.
		for (int run = 1; run <= 2; run++) {
			engine.runReport();
			// Each run has its own communicator, fetched after that run starts.
			Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
			c.waitFinished();
			assertEquals("run " + run, "[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima]",
					JRSetEngineRunTest.texts(c, 1).toString());
		}
	}

	/**
	 * A run stopped after its first pages ends with the pages laid out so far (the stop cancels the
	 * group query, and the groups its readers wait on are told the grouping stopped); the same
	 * engine then runs the report again to its end.
	 */
	@Test(timeout = 60000)
	public void aSetEngineStoppedMidWayRunsTheReportAgainToItsEnd() throws Exception {
		// 3000 rows make 72 physical pages, enough for the stop to land mid-way.
		JetUUniverse catalog = ReportFixture.catalog("lcstop", 3000);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String rpt = rs.getCurReportId();
		rs.getReport(rpt).getCurrentViewObject().setPageMode(JetRptReport.PHYSICAL_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		engine.runReport();
		Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		// This waits up to 20 seconds for page 2 to exist before stopping.
		for (long t0 = System.currentTimeMillis(); c.getPageNum() < 2 && System.currentTimeMillis() - t0 < 20000;)
			Thread.sleep(1);
		engine.stopReportSet();
		c.waitFinished();
		// The stopped run must still finish, marked as stopping.
		assertTrue(c.isFinish() && c.isBeStopping());
		// At least the two pages waited for, and far fewer than the full 72.
		assertTrue(String.valueOf(c.getPageNum()), c.getPageNum() >= 2 && c.getPageNum() < 60);
		assertTrue(JRSetEngineRunTest.texts(c, 1).contains("Customer1"));
		// the stop is over once stopReportSet returns: the engines let go of it and run again
		engine.runReport();
		// The communicator is fetched again, because the old one belongs to the stopped run.
		c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		c.waitFinished();
		assertFalse(c.isBeStopping());
		// 3000 rows give 72 pages, with the last row on the last page.
		assertEquals(72, c.getPageNum());
		assertTrue(JRSetEngineRunTest.texts(c, 72).contains("Customer3000"));
	}
}
