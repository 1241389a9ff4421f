package jet.bean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

/**
 * The catalog and the report of the run tests: a table CUSTOMERS of n rows (customer i of Lima or
 * Oslo, joined on day i of 2021) in an HSQLDB database in memory, a catalog with a JDBC connection
 * to it, the parameters P_City (a string), P_Count (an integer) and P_From (a date, yyyy-MM-dd) and
 * the query Q1 on the table, and a report set whose report shows the name and city of each
 * customer in the detail of a banded object under a label.
 */
public class ReportFixture {

	public static JetUUniverse catalog(String db, int rows) throws Exception {
		return catalog(db, rows, "");
	}

	/**
	 * The catalog with a condition after the query's FROM clause, as " WHERE CUSTOMERS.CITY = @P_City";
	 * the catalog has the string parameter P_City, Lima by default.
	 */
	static JetUUniverse catalog(String db, int rows, String where) throws Exception {
		String url = "jdbc:hsqldb:mem:" + db;
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(url, "SA", "");
		Statement st = c.createStatement();
		// Dropping the table first lets a call with the same database name rebuild the table
		// instead of failing on CREATE, so the table holds exactly the given number of rows.
		st.execute("DROP TABLE CUSTOMERS IF EXISTS");
		st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20), CITY VARCHAR(20), JOINED DATE)");
		PreparedStatement ins = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?, ?)");
		for (int i = 1; i <= rows; i++) {
			ins.setInt(1, i);
			ins.setString(2, "Customer" + i);
			// Odd IDs are in Lima and even IDs are in Oslo. With 3 rows, Lima has 2 customers and
			// Oslo has 1.
			ins.setString(3, i % 2 == 0 ? "Oslo" : "Lima");
			// Customer i joins on day i of 2021. Customer 1 joins on 2021-01-01, and customer 32
			// joins on 2021-02-01.
			ins.setDate(4, java.sql.Date.valueOf(java.time.LocalDate.of(2021, 1, 1).plusDays(i - 1)));
			ins.execute();
		}
		c.close();

		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		JetUUniverse catalog = catalog(db, con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		// The condition is appended as is, so it must start with a space. An empty condition
		// selects every row.
		query(catalog, "Q1", "SELECT CUSTOMERS.ID, CUSTOMERS.NAME, CUSTOMERS.CITY FROM CUSTOMERS" + where);
		return catalog;
	}

	/** A catalog of the name with the connection and the parameters P_City, P_Count and P_From. */
	static JetUUniverse catalog(String name, JetUJDBCConnection con) {
		JetUUniverse catalog = new JetUUniverse();
		// named after the database, so each catalog gets a formula class of its own
		catalog.setName(name);
		JetUDatabase udb = new JetUDatabase("", "");
		udb.setDefaultDB(true);
		catalog.add(udb);
		udb.addConnection(con);
		udb.addParameter(new JetUParameter("P_City", "", "P_City", "String", "Lima"));
		udb.addParameter(new JetUParameter("P_Count", "", "P_Count", "Integer", "1"));
		Vector from = new Vector();
		from.add(new UnevaluatedValueListItem("2021-01-01"));
		// The default, 2021-01-01, is the join date of customer 1.
		udb.addParameter(new JetUParameter("P_From", "", "Date", "P_From", new Vector(), from, "yyyy-MM-dd", -1, -1));
		return catalog;
	}

	/** Adds the query of the statement on the catalog's connection to the catalog. */
	static void query(JetUUniverse catalog, String name, String sql) throws Exception {
		JetUDatabase udb = catalog.getDatabase("");
		RptPsqlQuery q = new RptPsqlQuery(name);
		q.setUniverse(catalog, udb.getResourceName());
		q.setUConnection(udb.getConnection());
		q.reloadFromQueryTree(QueryParser.parse(sql));
		JetUQuery uq = new JetUQuery(name, q);
		udb.addQuery(uq);
		// the fields of the query, as the catalog's query editor gives a saved query
		Vector cols = q.getSelColsVector();
		// Each selected column becomes a query field under its mapping name. Without these fields
		// the report would have no columns of Q1 to show.
		for (int i = 0; i < cols.size(); i++) {
			PsqlSelColumn col = (PsqlSelColumn) cols.get(i);
			uq.add(new JetUFldQueryField(col.getMappingName(), "", col));
		}
	}

	/** A field of the type (9 label, 10 column, 45 parameter) at x. */
	static DisplayFieldInfo field(String column, int type, int x) {
		DisplayFieldInfo f = new DisplayFieldInfo(null, column, column, null, 17280, 1440, x, 0);
		f.setFieldType(type);
		return f;
	}

	/** A report set on the catalog: report Customers with the label "Customer list" and the detail NAME, CITY. */
	public static JetRptReportSet reportSet(JetUUniverse catalog) {
		return reportSet(catalog, new DisplayFieldInfo[0]);
	}

	/**
	 * Adds a formula of the expression to the catalog, parsed by the catalog's database.
	 */
	static void formula(JetUUniverse catalog, String name, String expression) throws Exception {
		JetUFormula f = new JetUFormula(name, "", expression);
		catalog.getDatabase("").addFormula(f);
		catalog.getDatabase("").parseFormulas(true);
	}

	/** The report set with more fields beside the label. */
	static JetRptReportSet reportSet(JetUUniverse catalog, DisplayFieldInfo[] more) {
		return reportSet(catalog, more, new DisplayFieldInfo[0]);
	}

	/** The report set with more fields beside the label and after the row's name and city. */
	static JetRptReportSet reportSet(JetUUniverse catalog, DisplayFieldInfo[] more, DisplayFieldInfo[] moreDetail) {
		return reportSet(catalog, more, moreDetail, null);
	}

	/**
	 * The report set; with a group column the rows are grouped by it, each group under a header
	 * showing the column (columns joined by "&": a group in a group).
	 */
	public static JetRptReportSet reportSet(JetUUniverse catalog, DisplayFieldInfo[] more, DisplayFieldInfo[] moreDetail,
			String groupBy) {
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet rs = rsl.createReportSet(catalog);
		rsl.addDataSet(rs, rsl.createQueryDataSet(catalog.getFullFileName(), "", "Q1", null));
		addReport(rs, "Customers", "Customer list", more, moreDetail, groupBy);
		// The naming system is made again after each report is added, so the new report's objects
		// get names.
		rs.createNamingSystem();
		return rs;
	}

	/**
	 * Adds a report of the display name on the set's last data set to the set: the label above the
	 * rows as in reportSet; the caller makes the set's naming system again.
	 */
	static JetRptReport addReport(JetRptReportSet rs, String name, String label, DisplayFieldInfo[] more,
			DisplayFieldInfo[] moreDetail, String groupBy) {
		DisplayFieldInfo[] detail = new DisplayFieldInfo[moreDetail.length + 2];
		detail[0] = field("NAME", 10, 0);
		// Fields are 17280 wide, so NAME spans 0 to 17280 and CITY spans 18000 to 35280. Both fit
		// inside the 40000-wide band without overlapping, and extra detail fields follow them in
		// the order given.
		detail[1] = field("CITY", 10, 18000);
		System.arraycopy(moreDetail, 0, detail, 2, moreDetail.length);
		return addRowsReport(rs, name, label, more, detail, groupBy);
	}

	/**
	 * Adds the report Cities, the label "City list" over the rows as in reportSet, to the set, which
	 * makes it the set's current report, and makes the set's naming system again; its name.
	 */
	static String cities(JetRptReportSet rs) {
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		// Like the first report, this one runs on the set's last data set.
		String cities = addReport(rs, "Cities", "City list", none, none, null).getInstName();
		rs.createNamingSystem();
		return cities;
	}

	/** Adds a report as addReport does, whose detail shows the fields given. */
	static JetRptReport addRowsReport(JetRptReportSet rs, String name, String label, DisplayFieldInfo[] more,
			DisplayFieldInfo[] detailFields, String groupBy) {
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
		// The report always takes the set's last data set, so a report added after another data
		// set runs on that one, not on Q1.
		JetRptDataSet ds = (JetRptDataSet) rs.getAllDataSet()[rs.getAllDataSet().length - 1];
		JetRptReport rpt = rsl.addReport(rs, rsl.createReport());
		rpt.setDisplayName(name);

		SectionObjectInfo soi = new SectionObjectInfo();
		soi.setDataSet(ds);
		soi.setPageHeaderInfos(new Vector());
		soi.setPageFooterInfos(new Vector());
		Vector header = new Vector();
		header.add(field(label, 9, 0));
		for (int i = 0; i < more.length; i++)
			header.add(more[i]);
		Vector hs = new Vector();
		hs.add(new HeaderInfo(header, 40000, 1440));
		soi.setHeaderInfos(hs);
		Vector detail = new Vector();
		for (int i = 0; i < detailFields.length; i++)
			detail.add(detailFields[i]);
		DetailInfo rows = new DetailInfo(detail, 40000, 1440, false, false, false);
		if (groupBy == null) {
			soi.addChild(rows);
		} else {
			// nested levels named as the engine names them, outermost first, joined by "&"
			String[] levels = groupBy.split("&");
			Object body = rows;
			// The levels are wrapped from the innermost out, so the first level ends up outermost.
			// For example, "CITY&NAME" gives a CITY group holding a NAME group that holds the
			// rows, and each group has its own header field.
			for (int i = levels.length - 1; i >= 0; i--) {
				GroupInfo group = new GroupInfo(levels[i], levels[i], 0);
				Vector gh = new Vector();
				gh.add(field(levels[i], 10, 0));
				group.addChild(new HeaderInfo(gh, 40000, 1440));
				group.addChild(body);
				body = group;
			}
			soi.addChild(body);
		}
		JetRptSectionObject so = ObjectLogicFactory.getSectionObjectLogic().createSectionObject(soi);

		JetRptPagePanel pp = new JetRptPagePanel();
		pp.setEditable();
		bl.add(rpt, pp);
		JetRptPageStart ps = new JetRptPageStart();
		ps.setPagePanel(pp);
		bl.add(rpt.getRptBody(), ps);
		bl.add(rpt.getRptBody(), so);
		JetRptPageEnd pe = new JetRptPageEnd();
		pe.setPagePanel(pp);
		bl.add(rpt.getRptBody(), pe);
		return rpt;
	}

	/** The banded object of the report set's current report. */
	public static JetRptSectionObject sectionObject(JetRptReportSet rs) {
		// Only the first banded object in the current report's body is returned, or null if the
		// body has none.
		Vector v = rs.getReport(rs.getCurReportId()).getRptBody().getChildren();
		for (int i = 0; i < v.size(); i++)
			if (v.get(i) instanceof JetRptSectionObject)
				return (JetRptSectionObject) v.get(i);
		return null;
	}

	/** The objects of the class under the root, at any depth. */
	public static java.util.List components(jet.controls.JetObject root, Class type) {
		java.util.List found = new java.util.ArrayList();
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(root, type, found);
		return found;
	}

	/**
	 * Adds a sub report running the set's report of the name to the body of the set's current
	 * report, after its banded object.
	 */
	static JetRptSubReport subReport(JetRptReportSet rs, String report) {
		JetRptSubReport sub = ObjectLogicFactory.getSubReportLogic().createSubReport("", report, "", report, null,
				null, null);
		JetRptReportBody body = rs.getReport(rs.getCurReportId()).getRptBody();
		ObjectLogicFactory.getBasicComponentLogic().add(body, sub);
		// before the page end
		body.getChildren().remove(sub);
		// The body's last child is the page end, added last by addRowsReport, so moving the new
		// sub report to size() - 1 puts it after the banded object and before the page end.
		body.getChildren().insertElementAt(sub, body.getChildren().size() - 1);
		rs.createNamingSystem();
		return sub;
	}

	/**
	 * Adds a sub report running the set's report of the name to the detail band of the set's
	 * current report, under the row's fields; the links pass the row's columns to its parameters.
	 */
	static JetRptSubReport detailSubReport(JetRptReportSet rs, String report, Vector links) {
		JetRptSubReport sub = ObjectLogicFactory.getSubReportLogic().createSubReport("", report, "", report, null,
				links, null);
		// The first detail panel is used, and the call throws if the report has none. When rows
		// are grouped, there is still a single detail panel, inside the innermost group.
		JetRptDetailPanel detail = (JetRptDetailPanel) components(rs.getReport(rs.getCurReportId()),
				JetRptDetailPanel.class).get(0);
		ObjectLogicFactory.getBasicComponentLogic().add(detail, sub);
		// The rows' fields are 1440 high, so doubling the band to 2880 leaves room for the sub
		// report placed at y 1440 with height 1440.
		detail.height.setUnitValue(2880);
		sub.y.setUnitValue(1440);
		sub.width.setUnitValue(40000);
		sub.height.setUnitValue(1440);
		rs.createNamingSystem();
		return sub;
	}
}
