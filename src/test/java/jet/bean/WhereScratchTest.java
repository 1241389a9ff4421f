package jet.bean;
import java.util.*;
import jet.datastream.*;
import jet.reportset.*;
import jet.universe.*;
import jet.universe.psql.*;
import org.junit.Test;
public class WhereScratchTest {
  @Test public void t() throws Exception {
    JetUUniverse catalog = ReportFixture.catalog("scratchw", 4, " WHERE CUSTOMERS.CITY = @P_City");
    JetRptReportSet rs = ReportFixture.reportSet(catalog);
    rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);
    JREngine bean = new JREngine();
    bean.setUniverse(catalog);
    Properties p = new Properties(); p.setProperty("P_City", "Oslo");
    bean.setParamProperties(p);
    bean.setReportName("customers.cls");
    bean.setSingleThread(true);
    JRSetEngine engine = new JRSetEngine(bean);
    engine.setReportSet(rs);
    engine.runReport();
    String rpt = rs.getCurReportId();
    Communicator c = engine.getCommunicator(rpt, rs.getReport(rpt).getCurViewName());
    c.waitFinished();
    Vector out = new Vector();
    Vector ch = c.getPage(1).getChildren();
    collect(ch, out);
    System.out.println("TEXTS " + out);
    RptPsqlQuery q = catalog.GetQueryByResourceName("Q1").getPsqlQuery();
    System.out.println("SQL: " + q.getSQL());
  }
  static void collect(Vector children, Vector out) {
    for (int i = 0; children != null && i < children.size(); i++) {
      Object o = children.get(i);
      if (o instanceof DSField) out.add(((DSField) o).getText());
      else if (o instanceof DSContainer) collect(((DSContainer) o).getChildren(), out);
    }
  }
}
