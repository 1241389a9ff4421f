package jet.bean;

import java.util.Vector;
import jet.acl.JetAcl;
import jet.datastream.*;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.JetSecuFilterInfo;
import jet.reportset.*;
import jet.universe.*;
import org.junit.Test;

public class E2SecTest {
	static void log(String s) { try { java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/e2/res.txt"), (s + "\n").getBytes(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) {} }
	static Communicator run(JetUUniverse catalog, JetRptReportSet rs, String user) throws Exception {
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setSingleThread(true);
		bean.setUserName(user);
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		engine.runReport();
		String rpt = rs.getCurReportId();
		Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
		c.waitFinished();
		return c;
	}
	@Test
	public void policy() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2pol", 4);
		JetAcl acl = new JetAcl();
		acl.columnSecurity.set(true);
		acl.entries.addElement("USER\tdan\tGRANT\tCOLUMN\t*");
		acl.entries.addElement("USER\tdan\tGRANT\tPOLICY\t@CITY = 'Oslo'");
		acl.entries.addElement("USER\tamy\tGRANT\tCOLUMN\t*");
		catalog.getDatabase("").addAcl(new JetUAcl("Sec1", "", acl));
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptDataSet ds = (JetRptDataSet) rs.getAllDataSet()[0];
		ds.secuName.set("Sec1");
		for (String u : new String[] {"dan", "amy"}) {
			try {
			log("E2 pol " + u + " " + JRSetEngineRunTest.texts(run(catalog, rs, u), 1));
			} catch (Throwable t) { log("E2 " + u + " " + t); }
		}
	}
	@Test
	public void empty() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2empty", 0);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		try { log("E2 empty " + JRSetEngineRunTest.texts(run(catalog, rs, null), 1)); } catch (Throwable t) { log("E2 empty " + t); }
	}
	@Test
	public void rls() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2rls", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptDataSet ds = (JetRptDataSet) rs.getAllDataSet()[0];
		JetRecordSecurity sec = new JetRecordSecurity();
		sec.addUserSecu("amy", new JetSecuFilterInfo("CITY", "=", "Lima"));
		sec.addUser("bob");
		ds.add(sec);
		for (String u : new String[] {"amy", "bob", "carl"}) {
			try {
			log("E2 " + u + " " + JRSetEngineRunTest.texts(run(catalog, rs, u), 1));
			} catch (Throwable t) { log("E2 " + u + " " + t); }
		}
	}
	@Test
	public void cls() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("e2cls", 4);
		JetAcl acl = new JetAcl();
		acl.columnSecurity.set(true);
		acl.administrators.addElement("Admin");
		acl.entries.addElement("USER\tamy\tGRANT\tCOLUMN\tNAME");
		catalog.getDatabase("").addAcl(new JetUAcl("Sec1", "", acl));
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptDataSet ds = (JetRptDataSet) rs.getAllDataSet()[0];
		ds.secuName.set("Sec1");
		for (String u : new String[] {"amy", "admin", "carl"}) {
			try {
			log("E2 " + u + " " + JRSetEngineRunTest.texts(run(catalog, rs, u), 1));
			} catch (Throwable t) { log("E2 " + u + " " + t); }
		}
	}
}
