package jet.bean;

import static org.junit.Assert.assertTrue;

import jet.datastream.Communicator;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * A run stopped after its first pages ends with the pages laid out so far: the stop cancels the
 * group query, and the groups its readers wait on are told the grouping stopped.
 */
public class JRSetEngineStopTest {

	@Test(timeout = 60000)
	public void aRunStoppedOnTheWayEndsWithThePagesLaidOut() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("stopped", 3000);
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
		long t0 = System.currentTimeMillis();
		while (c.getPageNum() < 2 && System.currentTimeMillis() - t0 < 30000)
			Thread.sleep(1);
		engine.stopReportSet();
		c.waitFinished();
		assertTrue(c.isFinish());
		assertTrue(c.isBeStopping());
		// the whole run has some 70 pages
		assertTrue(String.valueOf(c.getPageNum()), c.getPageNum() >= 2 && c.getPageNum() < 60);
		assertTrue(JRSetEngineRunTest.texts(c, 1).contains("Customer1"));
	}
}
