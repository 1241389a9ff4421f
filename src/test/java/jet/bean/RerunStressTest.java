package jet.bean;

import jet.datastream.Communicator;
import jet.reportset.*;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class RerunStressTest {
	@Test
	public void stress() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("lcstress", 3);
		int bad = 0;
		for (int k = 0; k < Integer.getInteger("n", 20); k++) {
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
			if (c.getPage(1) == null) { bad++; System.out.println("BAD k=" + k + " run=" + run + " pages=" + c.getPageNum() + " fin=" + c.isFinish() + " succ=" + ((jet.rptengine.JCommunicator) c).isSuccess() + " stop=" + c.isBeStopping()); }
		}
		}
		System.out.println("BAD total " + bad);
	}
}
