package jet.bean;

import jet.datastream.*;
import jet.reportset.*;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class E2StopTest {
	static void log(String s) { try { java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/e2/res.txt"), (s + "\n").getBytes(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) {} }
	@Test
	public void stop() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2stop", 3000);
		for (int k = 0; k < 2; k++) {
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.PHYSICAL_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setSingleThread(false);
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		long t0 = System.currentTimeMillis();
		engine.runReport();
		String rpt = rs.getCurReportId();
		Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		log("E2 started " + (System.currentTimeMillis() - t0) + " pages=" + c.getPageNum());
		if (k == 1) { while (c.getPageNum() < 2 && System.currentTimeMillis() - t0 < 20000) Thread.sleep(1); log("E2 at " + c.getPageNum()); engine.stopReportSet(); }
		log("E2 stopped " + (System.currentTimeMillis() - t0) + " pages=" + c.getPageNum() + " beStopping=" + c.isBeStopping());
		c.waitFinished();
		log("E2 finished " + (System.currentTimeMillis() - t0) + " pages=" + c.getPageNum() + " fin=" + c.isFinish() + " beStopping=" + c.isBeStopping());
		try { log("E2 firstpage " + JRSetEngineRunTest.texts(c, 1).subList(0,3)); log("E2 lastpage " + JRSetEngineRunTest.texts(c, c.getPageNum()).size()); } catch (Throwable t) { log("E2 " + t); java.io.StringWriter w = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w)); log(w.toString()); }
		}
	}
}
