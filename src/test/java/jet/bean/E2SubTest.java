package jet.bean;

import java.util.Vector;
import jet.datastream.*;
import jet.report.*;
import jet.reportset.*;
import jet.reportLogic.objectLogic.*;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class E2SubTest {
	static void log(String s) { try { java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/e2/res.txt"), (s + "\n").getBytes(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) {} }
	static void dump(Vector v, String ind) {
		for (int i = 0; v != null && i < v.size(); i++) {
			Object o = v.get(i);
			log(ind + o.getClass().getSimpleName() + (o instanceof DSField ? " " + ((DSField) o).getText() : ""));
			if (o instanceof DSContainer) dump(((DSContainer) o).getChildren(), ind + "  ");
		}
	}
	@Test
	public void sub() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2sub", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String main = rs.getCurReportId();
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReport sub = ReportFixture.addReport(rs, "Cities", "City list", none, none, null);
		rs.createNamingSystem();
		log("E2 cur=" + rs.getCurReportId() + " main=" + main + " sub=" + sub.getInstName() + " all=" + java.util.Arrays.asList(rs.getAllReportsName()) + " set=" + rs.getFullFileName() + " path=" + rs.getPath());
		rs.setCurReportId(main);
		JetRptSubReport sr = ObjectLogicFactory.getSubReportLogic().createSubReport("", sub.getInstName(), "", "Cities", null, null, null);
		JetRptReport rpt = rs.getReport(main);
		Vector ch = rpt.getRptBody().getChildren();
		ObjectLogicFactory.getBasicComponentLogic().add(rpt.getRptBody(), sr);
		rpt.getRptBody().getChildren().remove(sr);
		rpt.getRptBody().getChildren().insertElementAt(sr, ch.size() - 1);
		rs.createNamingSystem();
		log("E2 children " + rpt.getRptBody().getChildren());
		try {
			Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
			log("E2 texts " + JRSetEngineRunTest.texts(c, 1) + " pages=" + c.getPageNum());
			dump(c.getPage(1).getChildren(), "");
		} catch (Throwable t) { java.io.StringWriter w = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w)); log(w.toString()); }
	}
}
