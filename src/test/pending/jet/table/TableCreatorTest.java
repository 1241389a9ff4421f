package jet.table;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Vector;

import jet.bean.JREngine;
import jet.bean.JRSetEngine;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

import org.junit.Test;

/**
 * A table of a report laid out at run time, behind the engine bean's product check: its header
 * once, then a detail row for each row of an HSQLDB table.
 */
public class TableCreatorTest {

	private static JetUUniverse catalog(String db) throws Exception {
		String url = "jdbc:hsqldb:mem:" + db;
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(url, "SA", "");
		c.createStatement().execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE INT)");
		PreparedStatement ins = c.prepareStatement("INSERT INTO ITEMS VALUES (?, ?, ?)");
		for (int i = 1; i <= 3; i++) {
			ins.setInt(1, i);
			ins.setString(2, "Item" + i);
			ins.setInt(3, 10 * i);
			ins.execute();
		}
		c.close();
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase udb = new JetUDatabase("", "");
		udb.setDefaultDB(true);
		catalog.add(udb);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		udb.addConnection(con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		q.setUniverse(catalog, udb.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse("SELECT ITEMS.ID, ITEMS.NAME, ITEMS.PRICE FROM ITEMS"));
		JetUQuery uq = new JetUQuery("Q1", q);
		udb.addQuery(uq);
		Vector cols = q.getSelColsVector();
		for (int i = 0; i < cols.size(); i++)
			uq.add(new JetUFldQueryField(((PsqlSelColumn) cols.get(i)).getMappingName(), "", (PsqlSelColumn) cols.get(i)));
		return catalog;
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
	public void aTableShowsItsHeaderAndADetailRowForEachRecord() throws Exception {
		JetUUniverse catalog = catalog("tablerun");
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
		JetRptReportSet rs = rsl.createReportSet(catalog);
		JetRptDataSet ds = rsl.addDataSet(rs, rsl.createQueryDataSet(catalog.getFullFileName(), "", "Q1", null));
		JetRptReport rpt = rsl.addReport(rs, rsl.createReport());
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(new String[] { "Name", "Price" },
				new String[] { "NAME", "PRICE" });
		table.dataInherit.set(false);
		table.dataSet.setObject(ds);
		JetRptPagePanel pp = new JetRptPagePanel();
		pp.setEditable();
		bl.add(rpt, pp);
		JetRptPageStart ps = new JetRptPageStart();
		ps.setPagePanel(pp);
		bl.add(rpt.getRptBody(), ps);
		bl.add(rpt.getRptBody(), table);
		JetRptPageEnd pe = new JetRptPageEnd();
		pe.setPagePanel(pp);
		bl.add(rpt.getRptBody(), pe);
		rs.createNamingSystem();
		rpt.getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);

		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("items.cls");
		bean.setSingleThread(true);
		JRSetEngine engine = new JRSetEngine(bean);
		// as the bean hands its report set to the set engine it makes
		Method set = JRSetEngine.class.getDeclaredMethod("setReportSet", JetRptReportSet.class);
		set.setAccessible(true);
		set.invoke(engine, rs);
		engine.runReport();
		Communicator c = engine.getCommunicator(rs.getCurReportId(), rpt.getCurViewName());
		c.waitFinished();
		Vector texts = new Vector();
		collect(c.getPage(1).getChildren(), texts);
		assertEquals("[Name, Price, Item1, 10, Item2, 20, Item3, 30]", texts.toString());
	}
}
