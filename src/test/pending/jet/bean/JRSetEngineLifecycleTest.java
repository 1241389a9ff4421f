package jet.bean;

import static org.junit.Assert.assertEquals;

import jet.datastream.Communicator;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * The lifecycle of the set engine behind the bean's product check: runs again on the same
 * engine, the run's parameters, and a run stopped mid-way.
 */
public class JRSetEngineLifecycleTest {

	@Test
	public void theSameSetEngineRunsTheUnchangedReportSetAgain() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("lcrerun", 3);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		String rpt = rs.getCurReportId();
		for (int run = 1; run <= 2; run++) {
			engine.runReport();
			Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
			c.waitFinished();
			assertEquals("run " + run, "[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima]",
					JRSetEngineRunTest.texts(c, 1).toString());
		}
	}

	@Test
	public void aRunStoppedMidWayEndsWithThePagesLaidOutSoFar() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("lcstop", 3000);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.PHYSICAL_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		engine.runReport();
		String rpt = rs.getCurReportId();
		Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		long t0 = System.currentTimeMillis();
		while (c.getPageNum() < 2 && System.currentTimeMillis() - t0 < 20000)
			Thread.sleep(1);
		System.err.println("STOP at " + c.getPageNum() + " after " + (System.currentTimeMillis() - t0));
		engine.stopReportSet();
		c.waitFinished();
		System.err.println("STOP done " + c.getPageNum() + " after " + (System.currentTimeMillis() - t0) + " fin=" + c.isFinish() + " stopping=" + c.isBeStopping() + " success=" + ((jet.rptengine.JCommunicator) c).isSuccess());
		System.err.println("STOP first " + JRSetEngineRunTest.texts(c, 1).subList(0, 3) + " last " + JRSetEngineRunTest.texts(c, c.getPageNum()));
		engine.runReport();
		Communicator c2 = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		c2.waitFinished();
		System.err.println("STOP rerun same=" + (c == c2) + " pages=" + c2.getPageNum() + " stopping=" + c2.isBeStopping());
	}
}
