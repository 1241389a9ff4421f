package jet.bean;

import java.util.Vector;
import jet.datastream.*;
import jet.report.*;
import jet.reportset.*;
import jet.universe.JetUUniverse;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import org.junit.Test;

public class E2ExploreTest {
	static void dump(TOCNode n, String ind) {
		System.out.println(ind + "node disp=" + n.getNodeDisplayValue() + " val=" + n.getValue() + " page=" + n.getPage() + " img=" + n.getImg());
		for (int i = 0; i < n.getNodeCount(); i++) dump((TOCNode) n.getNode(i), ind + "  ");
	}
	@Test
	public void toc() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2toc", 100);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		JetRptReport rpt = rs.getReport(rs.getCurReportId());
		rpt.getRptBody().getTocAnchorProperty().set(true);
		Vector v = rpt.getRptBody().getChildren();
		for (int i = 0; i < v.size(); i++) {
			System.out.println("child " + v.get(i));
			if (v.get(i) instanceof JetRptSectionObject) {
				JetRptSectionObject so = (JetRptSectionObject) v.get(i);
				so.getTocAnchorProperty().set(true);
				Vector g = so.getGroupPanels();
				for (int j = 0; j < g.size(); j++) { System.out.println("group " + g.get(j)); ((JetRptGroupPanel) g.get(j)).getTocAnchorProperty().set(true);}
			}
		}
		rpt.getCurrentViewObject().setPageMode(JetRptReport.PHYSICAL_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setSingleThread(true);
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		engine.runReport();
		String id = rs.getCurReportId();
		Communicator c = engine.getCommunicator(id, rpt.getCurViewName());
		c.waitFinished();
		dump(c.getDSTOC().getTOCNode(), "");
	}
}
