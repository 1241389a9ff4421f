/*
 * Lays out a two-column table, with headers Name and Price over the fields NAME and PRICE, in a
 * report set built through the object logic factory. The table sits on a catalog whose query Q1
 * reads an in-memory HSQLDB table of three items. The report runs on a single thread through
 * JRSetEngine, and the rows are read back from the table result on page 1. The tests check the
 * header text, each record's cell text, the rows moving down the page, the footer, and that a
 * block setting on the detail leaves the row count unchanged.
 */
package jet.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Vector;

import jet.bean.JREngine;
import jet.bean.JRSetEngine;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSParagraphText;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.JRObjectResult;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableHeader;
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

	/**
	 * Each call creates ITEMS in the named memory database, so each test passes its own name to
	 * start from a fresh table.
	 */
	private static JetUUniverse catalog(String db) throws Exception {
		String url = "jdbc:hsqldb:mem:" + db;
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(url, "SA", "");
		c.createStatement().execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE INT)");
		PreparedStatement ins = c.prepareStatement("INSERT INTO ITEMS VALUES (?, ?, ?)");
		// Row i is (i, "Item" + i, 10 * i); for example, row 2 is (2, Item2, 20).
		for (int i = 1; i <= 3; i++) {
			ins.setInt(1, i);
			ins.setString(2, "Item" + i);
			ins.setInt(3, 10 * i);
			ins.execute();
		}
		c.close();
		JetUUniverse catalog = new JetUUniverse();
		// A database with an empty name and path, marked as the catalog's default.
		JetUDatabase udb = new JetUDatabase("", "");
		udb.setDefaultDB(true);
		catalog.add(udb);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		udb.addConnection(con);
		// Support info and the tables of schema PUBLIC, matched by "%", are read from the live
		// database, so ITEMS has to exist before this point.
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		q.setUniverse(catalog, udb.getResourceName());
		q.setUConnection(con);
		// The query's select columns come from parsing this SQL and are used below to make the
		// catalog fields.
		q.reloadFromQueryTree(QueryParser.parse("SELECT ITEMS.ID, ITEMS.NAME, ITEMS.PRICE FROM ITEMS"));
		JetUQuery uq = new JetUQuery("Q1", q);
		udb.addQuery(uq);
		Vector cols = q.getSelColsVector();
		// Each selected column becomes a query field named by its mapping name.
		for (int i = 0; i < cols.size(); i++)
			uq.add(new JetUFldQueryField(((PsqlSelColumn) cols.get(i)).getMappingName(), "", (PsqlSelColumn) cols.get(i)));
		return catalog;
	}

	/** The text of the fields and paragraph texts under a result, in order. */
	private static String text(JRObjectResult r) {
		// Paragraph texts and fields are leaves. Containers are walked depth first with their text
		// joined in order. Any other result gives an empty string.
		if (r instanceof DSParagraphText)
			return ((DSParagraphText) r).getText();
		if (r instanceof DSField)
			return ((DSField) r).getText();
		String s = "";
		Vector children = r instanceof DSContainer ? ((DSContainer) r).getChildren() : new Vector();
		for (int i = 0; i < children.size(); i++)
			s += text((JRObjectResult) children.get(i));
		return s;
	}

	private static JetRptNewTable table() {
		return ObjectLogicFactory.getTableLogic().createTable(new String[] { "Name", "Price" },
				new String[] { "NAME", "PRICE" });
	}

	/** The rows of the table laid out in a logic page on the records of ITEMS. */
	private static Vector rows(String db, JetRptNewTable table) throws Exception {
		JetUUniverse catalog = catalog(db);
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
		JetRptReportSet rs = rsl.createReportSet(catalog);
		JetRptDataSet ds = rsl.addDataSet(rs, rsl.createQueryDataSet(catalog.getFullFileName(), "", "Q1", null));
		JetRptReport rpt = rsl.addReport(rs, rsl.createReport());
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
		// The naming system is built only after every object has been added to the report set.
		rs.createNamingSystem();
		// Logic page mode.
		rpt.getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);

		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("items.cls");
		// The run happens on a single thread.
		bean.setSingleThread(true);
		JRSetEngine engine = new JRSetEngine(bean);
		// as the bean hands its report set to the set engine it makes
		Method set = JRSetEngine.class.getDeclaredMethod("setReportSet", JetRptReportSet.class);
		set.setAccessible(true);
		set.invoke(engine, rs);
		engine.runReport();
		Communicator c = engine.getCommunicator(rs.getCurReportId(), rpt.getCurViewName());
		// waitFinished blocks until the run ends, so page 1 is complete before it is read.
		c.waitFinished();
		// The casts expect the body as the first child of page 1, and the table as the first child
		// of the body.
		DSTableObject result = (DSTableObject) ((DSBody) c.getPage(1).getChildren().get(0)).getChildren().get(0);
		return result.getChildren();
	}

	@Test
	public void aTableShowsItsHeaderAndADetailRowForEachRecord() throws Exception {
		Vector rows = rows("tablerun", table());
		// the header once, a detail row for each of the three records, then the footer
		assertEquals(5, rows.size());
		// Row 0 is the header, and its first cell shows the column title Name.
		assertTrue(((DSTableRow) rows.get(0)).getTemplate() instanceof JetRptTableHeader);
		assertEquals("Name", text((JRObjectResult) ((DSTableRow) rows.get(0)).getChildren().get(0)));
		for (int i = 1; i <= 3; i++) {
			DSTableRow row = (DSTableRow) rows.get(i);
			assertTrue(row.getTemplate() instanceof JetRptTableDetail);
			assertEquals(2, row.getChildren().size());
			// each cell holds its paragraph with the field's text
			assertEquals("Item" + i, text((JRObjectResult) row.getChildren().get(0)));
			assertEquals(String.valueOf(10 * i), text((JRObjectResult) row.getChildren().get(1)));
			// Each detail row sits lower on the page than the row before it.
			assertTrue(row.getY() > ((DSTableRow) rows.get(i - 1)).getY());
		}
		assertTrue(((DSTableRow) rows.get(4)).getTemplate() instanceof JetRptTableFooter);
	}

	@Test
	public void aBlockIndexPastTheLastFullBlockShowsTheLastBlock() throws Exception {
		JetRptNewTable table = table();
		// Only detail templates get the block settings of three items per block and block index 1.
		for (Object o : table.getChildren())
			if (o instanceof JetRptTableDetail) {
				((JetRptTableDetail) o).itemsPerBlock.set(3);
				((JetRptTableDetail) o).currentBlockIndex.set(1);
			}
		// three records in blocks of three make one block, which block 1 is clamped to
		assertEquals(5, rows("tableblock", table).size());
	}
}
