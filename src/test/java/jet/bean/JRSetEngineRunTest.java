package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import com.mirevo.jdbc.obj.ObjectDriver;
import com.mirevo.jdbc.txt.TableWizard;

import jet.connect.DbColDesc;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.connect.RecordingDriver;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.FindResult;
import jet.datastream.TOCNode;
import jet.export.ExportEngine;
import jet.formula.FormulaCompiler;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.VarsTable;
import jet.report.conditionalFormatting.ConditionalFormattingFormulaContainer;
import jet.report.conditionalFormatting.JetRptReportFormulaClass;
import jet.report.conditionalFormatting.JetRptUFormula;
import jet.jetc.LoaderNoCache;
import jet.report.JetRptDBField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptField;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUSummary;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.universe.engine.UHDSEngineTest;
import jet.universe.resultfile.CachedQueryResultTool;
import jet.util.EngineErrorListener;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.TreeIterater;
import jet.util.nls.NLSApplyParam;
import toolkit.db.TableInfo;

import org.junit.Test;

/**
 * Report sets run behind the engine bean's product check: the set engine the bean makes runs
 * the report on the rows of an HSQLDB table, lays it out into pages and hands back the result.
 */
public class JRSetEngineRunTest {

	/** Runs the fixture's report in the page mode on a table of n rows and waits for its result. */
	static Communicator run(String db, int rows, String pageMode) throws Exception {
		JetUUniverse catalog = ReportFixture.catalog(db, rows);
		// No parameters, no connection of the caller's, and the caller's thread.
		return run(catalog, ReportFixture.reportSet(catalog), pageMode, null, null, true);
	}

	/** Runs the report set on the catalog with the parameter values (null for none). */
	private static Communicator run(JetUUniverse catalog, JetRptReportSet rs, String pageMode, Properties params)
			throws Exception {
		return run(catalog, rs, pageMode, params, null, true);
	}

	/**
	 * The run on a connection of the caller's in place of the catalog's (null for none), in the
	 * caller's thread or, as the bean runs by default, in threads of the engine.
	 */
	static Communicator run(JetUUniverse catalog, JetRptReportSet rs, String pageMode, Properties params,
			Connection connection, boolean singleThread) throws Exception {
		// Uses the JVM's default locale unless a caller passes one.
		return run(catalog, rs, pageMode, params, connection, singleThread, Locale.getDefault());
	}

	/** The run in the locale given to the engine. */
	static Communicator run(JetUUniverse catalog, JetRptReportSet rs, String pageMode, Properties params,
			Connection connection, boolean singleThread, Locale locale) throws Exception {
		// Set on the report's current view before the bean is made.
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(pageMode);
		JREngine bean = bean(catalog);
		bean.setLocale(locale);
		// Null leaves every parameter at its catalog default.
		bean.setParamProperties(params);
		bean.setSingleThread(singleThread);
		JRSetEngine engine = engine(bean, rs);
		// "" names the catalog's default database, whose connection this one replaces.
		if (connection != null)
			engine.setConnection("", connection);
		return run(engine);
	}

	/** The engine bean of a run of the report customers.cls on the catalog, in the caller's thread. */
	static JREngine bean(JetUUniverse catalog) {
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		// The report name is set even though the set is handed in. runLocalised points it into a
		// folder instead.
		bean.setReportName("customers.cls");
		// The caller's thread by default; the run above sets the thread mode again as asked.
		bean.setSingleThread(true);
		return bean;
	}

	/** The set engine of the bean for the report set. */
	static JRSetEngine engine(JREngine bean, JetRptReportSet rs) {
		JRSetEngine engine = new JRSetEngine(bean);
		engine.setReportSet(rs);
		return engine;
	}

	/** Runs the engine's report set; the finished result of its current report. */
	static Communicator run(JRSetEngine engine) throws Exception {
		engine.runReport();
		// This returns only the current report's result. The other reports of a set are read with
		// result.
		return result(engine, engine.getReportSet().getCurReportId());
	}

	/** The finished result of the report of the name the engine ran, in its current view. */
	static Communicator result(JRSetEngine engine, String rpt) throws Exception {
		Communicator c = engine.getCommunicator(rpt, engine.getReportSet().getReport(rpt).getCurViewName());
		// Blocks until the run is finished, so page counts and texts are final.
		c.waitFinished();
		return c;
	}

	/**
	 * Runs the report set as the report customers.cls of the folder, with the locale de_DE and the
	 * NLS parameter of it.
	 */
	private static Communicator runLocalised(JetUUniverse catalog, JetRptReportSet rs, File dir) throws Exception {
		// The set's path and the report name both point at the folder, so the bundle and mapping
		// files saved beside the report are used.
		rs.setPath(dir.getPath());
		JREngine bean = bean(catalog);
		bean.setReportName(new File(dir, "customers.cls").getPath());
		// The locale is de_DE, while the bundle and mapping file are saved for the language de
		// alone.
		bean.setLocale(Locale.GERMANY);
		NLSApplyParam nls = new NLSApplyParam();
		nls.setLocale(Locale.GERMANY);
		bean.setNLSApplyParamInfo(nls);
		return run(engine(bean, rs));
	}

	/** The texts of the fields of a page, in layout order. */
	static Vector texts(Communicator c, int page) throws Exception {
		Vector out = new Vector();
		collect(c.getPage(page).getChildren(), out);
		return out;
	}

	/** The first of the files an export wrote, as text (read as ISO-8859-1). */
	static String written(List files) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so a binary file such as a PDF survives
		// as a string that can be searched.
		return new String(Files.readAllBytes(Paths.get((String) files.get(0))), "ISO-8859-1");
	}

	/**
	 * Collects texts depth first in layout order. A null list is taken as empty, and a container
	 * adds no text of its own.
	 */
	static void collect(Vector children, Vector out) {
		for (int i = 0; children != null && i < children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof DSField)
				out.add(((DSField) o).getText());
			else if (o instanceof DSContainer)
				collect(((DSContainer) o).getChildren(), out);
		}
	}

	@Test
	public void aReportSetRunsOnTheDatabaseIntoPagesHoldingTheRows() throws Exception {
		// Three rows on logic pages make one page.
		Communicator c = run("runset", 3, JetRptReport.LOGIC_PAGE);
		assertTrue(c.isFinish());
		assertEquals(1, c.getPageNum());
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima]",
				texts(c, 1).toString());
		// the result's finder walks the pages for a text, and tells when there is none
		FindResult hit = c.findNext("Customer2", 1, false, false);
		assertEquals(1, hit.page);
		// When the text is found on no page, the hit's page is -1.
		assertEquals(-1, c.findNext("Nobody", 1, false, false).page);
		// the export part's text exporter writes the result out
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExportEngine.exportToTextStream(new Communicator[] {c}, out, null, null);
		String text = out.toString();
		// The text export writes each row's fields on one line, separated by blanks.
		assertTrue(text, text.matches("(?s)Customer list\\s+Customer1 +Lima\\s+Customer2 +Oslo\\s+Customer3 +Lima\\s*"));
	}

	@Test
	public void rowsBeyondAPageBreakOntoTheNextPages() throws Exception {
		// 100 rows make 3 physical pages.
		JetUUniverse catalog = ReportFixture.catalog("runpages", 100);
		// laid out in the engine's own threads, as the bean runs by default
		Communicator c = run(catalog, ReportFixture.reportSet(catalog), JetRptReport.PHYSICAL_PAGE, null, null,
				false);
		int pages = c.getPageNum();
		assertEquals(3, pages);
		Vector all = new Vector();
		for (int p = 1; p <= pages; p++) {
			Vector t = texts(c, p);
			assertTrue("page " + p + " is empty", t.size() > 0);
			all.addAll(t);
		}
		// the label heads the first page only, then each row once, in the table's order
		assertEquals("Customer list", all.get(0));
		// The label once, plus NAME and CITY for each of the 100 rows, gives 201 texts. Customer i
		// sits at index 2i - 1.
		assertEquals(1 + 2 * 100, all.size());
		for (int i = 1; i <= 100; i++)
			assertEquals("Customer" + i, all.get(2 * i - 1));
		assertTrue(texts(c, pages).contains("Customer100"));
		assertEquals(-1, c.findNext("Customer101", 1, false, false).page);
		// The last row is found on the last page.
		assertEquals(pages, c.findNext("Customer100", 1, false, false).page);
	}

	/** A label taller than a page is cut across the pages, and the rows follow it. */
	@Test
	public void aLabelTallerThanAPageGoesOnToTheNextPage() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runtall", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		List fields = ReportFixture.components(ReportFixture.sectionObject(rs), JetRptField.class);
		// the label heads the fields
		((JetRptField) fields.get(0)).height.setUnitValue(100000);
		Communicator c = run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null);
		assertEquals(2, c.getPageNum());
		// the label's second piece, then the rows
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo]", texts(c, 2).toString());
	}

	@Test
	public void groupedRowsComeUnderTheHeaderOfTheirGroup() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("rungroups", 4);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		// the body anchored in the table of contents is its root, named after the report, on the
		// first page
		rs.getReport(rs.getCurReportId()).getRptBody().getTocAnchorProperty().set(true);
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Lima, Customer1, Lima, Customer3, Lima, Oslo, Customer2, Oslo, Customer4, Oslo]",
				texts(c, 1).toString());
		TOCNode root = c.getDSTOC().getTOCNode();
		assertEquals(rs.getCurReportId(), root.getNodeDisplayValue());
		assertEquals(1, root.getPage());
	}

	@Test
	public void aParameterFieldShowsTheValueOfTheRunOrTheCatalogDefault() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runparam", 1);
		DisplayFieldInfo[] city = {ReportFixture.field("P_City", 45, 18000)};
		Properties params = new Properties();
		params.setProperty("P_City", "Oslo");
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, city), JetRptReport.LOGIC_PAGE, params);
		assertEquals("[Customer list, Oslo, Customer1, Lima]", texts(c, 1).toString());
		c = run(catalog, ReportFixture.reportSet(catalog, city), JetRptReport.LOGIC_PAGE, null);
		// With no value given, the catalog's default Lima is shown.
		assertEquals("[Customer list, Lima, Customer1, Lima]", texts(c, 1).toString());
		// a value that is no value of the parameter's type is refused before the run
		DisplayFieldInfo[] count = {ReportFixture.field("P_Count", 45, 18000)};
		// P_Count takes a number, so "many" is refused with a JRScheduleException whose text holds
		// the code checked below.
		params.setProperty("P_Count", "many");
		try {
			run(catalog, ReportFixture.reportSet(catalog, count), JetRptReport.LOGIC_PAGE, params);
			fail();
		} catch (JRScheduleException e) {
			assertTrue(e.toString(), e.toString().contains("220034"));
		}
	}

	/** The caller reads the parameters of a report, with their defaults, before it runs it. */
	@Test
	public void theParametersOfAReportAreReadBeforeItRuns() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("paramsbefore", 2, " WHERE CUSTOMERS.CITY = @P_City");
		// getParameters works on an engine that has not run.
		Vector params = engine(bean(catalog), ReportFixture.reportSet(catalog)).getParameters();
		assertEquals(1, params.size());
		assertEquals("P_City", ((ParamDesc) params.get(0)).getName());
		assertEquals("Lima", ((ParamDesc) params.get(0)).getDefaultValue());
	}

	/**
	 * The value list of a parameter is fetched from its column, alone (P_City, which the catalog
	 * holds the value Lima for) or of the query it names (P_Name, whose query takes P_City): a value
	 * given to the run is checked against the list fetched, and P_Name's list follows P_City's value.
	 */
	@Test
	public void aParametersValueListIsFetchedFromItsColumn() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("paramlists", 4,
				" WHERE CUSTOMERS.CITY = @P_City AND CUSTOMERS.NAME = @P_Name");
		ReportFixture.query(catalog, "QNAME", "SELECT CUSTOMERS.NAME FROM CUSTOMERS WHERE CUSTOMERS.CITY = @P_City");
		JetUDatabase db = catalog.getDatabase("");
		JetUParameter city = db.getParameterByResourceName("P_City");
		city.column.set("CITY");
		city.whenOutOfRange.set(ParamDesc.WARN);
		// P_Name takes its list from the NAME column of QNAME, whose condition takes P_City.
		JetUParameter name = new JetUParameter("P_Name", "", "String", "P_Name", new Vector(), new Vector(), "", -1, -1);
		name.queryName.set("QNAME");
		name.column.set("NAME");
		db.addParameter(name);
		JREngine bean = bean(catalog);
		Properties params = new Properties();
		params.setProperty("P_City", "Oslo");
		params.setProperty("P_Name", "Customer4");
		bean.setParamProperties(params);
		JRSetEngine engine = engine(bean, ReportFixture.reportSet(catalog));
		// Customer4 is the only Oslo row with that name.
		assertEquals("[Customer list, Customer4, Oslo]", texts(run(engine), 1).toString());
		Vector read = engine.getParameters();
		ParamDesc cityRead = (ParamDesc) read.get(0), nameRead = (ParamDesc) read.get(1);
		// getParameters gives no fixed order, so the two are swapped when P_Name comes first.
		if (cityRead.getName().equals("P_Name")) {
			nameRead = cityRead;
			cityRead = (ParamDesc) read.get(1);
		}
		assertEquals("[Lima, Oslo]", cityRead.getValues().toString());
		assertEquals("[Customer2, Customer4]", nameRead.getValues().toString());
		cityRead.setValue("Lima", null);
		// Setting P_City to Lima fetches P_Name's list again through QNAME.
		assertEquals("[Customer1, Customer3]", nameRead.getValues().toString());
	}

	@Test
	public void aConnectionGivenToTheRunTakesThePlaceOfTheCatalogs() throws Exception {
		// This catalog is made first so that its in-memory database holds 4 rows. The catalog that
		// runs has 1 row, so 4 rows show only if the given connection is used.
		ReportFixture.catalog("runotherdb", 4);
		JetUUniverse catalog = ReportFixture.catalog("runowndb", 1);
		Connection other = DriverManager.getConnection("jdbc:hsqldb:mem:runotherdb", "SA", "");
		Communicator c = run(catalog, ReportFixture.reportSet(catalog), JetRptReport.LOGIC_PAGE, null, other, true);
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima, Customer4, Oslo]",
				texts(c, 1).toString());
		// Closed only once the run has finished and its texts have been read.
		other.close();
	}

	@Test
	public void aFormulaOfTheCatalogIsComputedForEachRow() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runformula", 2);
		ReportFixture.formula(catalog, "F_Label", "@NAME + \" in \" + @CITY");
		DisplayFieldInfo[] label = {ReportFixture.field("F_Label", 10, 36000)};
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], label),
				JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Customer1, Lima, Customer1 in Lima, Customer2, Oslo, Customer2 in Oslo]",
				texts(c, 1).toString());
	}

	/**
	 * Formulas negate a field or a constant with a unary minus, give dates and times as their values
	 * and keep them in local variables.
	 */
	@Test
	public void formulasNegateAndGiveDatesAndTimes() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runnegdates", 2);
		ReportFixture.formula(catalog, "F_Neg", "-@ID * 3");
		ReportFixture.formula(catalog, "F_Times", "@ID * -1");
		ReportFixture.formula(catalog, "F_Later", "Date(2021, 1, @ID) + 30");
		ReportFixture.formula(catalog, "F_Before", "date d = Date(2021, 3, @ID); d - 1");
		ReportFixture.formula(catalog, "F_Time", "time t = Time(10, 20, @ID); t");
		DisplayFieldInfo[] fmls = {ReportFixture.field("F_Neg", 10, 36000), ReportFixture.field("F_Times", 10, 54000),
				ReportFixture.field("F_Later", 10, 72000), ReportFixture.field("F_Before", 10, 90000),
				ReportFixture.field("F_Time", 10, 108000)};
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], fmls),
				JetRptReport.LOGIC_PAGE, null);
		// For ID 1: -1 * 3 = -3 and 1 * -1 = -1; Jan 1 + 30 days = Jan 31; Mar 1 - 1 day = Feb 28,
		// since 2021 is no leap year. For ID 2: Jan 2 + 30 = Feb 1 and Mar 2 - 1 = Mar 1. The
		// seconds of the time are the ID.
		assertEquals("[Customer list, Customer1, Lima, -3, -1, 2021-01-31, 2021-02-28, 10:20:01, "
				+ "Customer2, Oslo, -6, -2, 2021-02-01, 2021-03-01, 10:20:02]", texts(c, 1).toString());
	}

	/**
	 * Formulas computed as the pages are made show in each row its record number, its page number
	 * and the values of the rows before and after it.
	 */
	@Test
	public void formulasOfThePagesShowTheRecordAndPageNumbersAndTheNeighbouringRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runpagefml", 3);
		ReportFixture.formula(catalog, "F_RecNo", "RecordNumber");
		ReportFixture.formula(catalog, "F_PageNo", "PageNumber");
		ReportFixture.formula(catalog, "F_Prev", "Prev(@ID)");
		ReportFixture.formula(catalog, "F_Next", "Next(@ID)");
		DisplayFieldInfo[] fmls = {ReportFixture.field("F_RecNo", 10, 36000), ReportFixture.field("F_PageNo", 10, 54000),
				ReportFixture.field("F_Prev", 10, 72000), ReportFixture.field("F_Next", 10, 90000)};
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], fmls),
				JetRptReport.LOGIC_PAGE, null);
		// Record and page numbers count from 1. Prev of the first row and Next of the last row are
		// empty.
		assertEquals("[Customer list, Customer1, Lima, 1, 1, , 2, Customer2, Oslo, 2, 1, 1, 3, "
				+ "Customer3, Lima, 3, 1, 2, ]", texts(c, 1).toString());
	}

	@Test
	public void theQuerysConditionOnAParameterTakesTheValueOfTheRun() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runwhere", 4, " WHERE CUSTOMERS.CITY = @P_City");
		Properties params = new Properties();
		params.setProperty("P_City", "Oslo");
		// Only the Oslo rows, ids 2 and 4, meet the condition.
		Communicator c = run(catalog, ReportFixture.reportSet(catalog), JetRptReport.LOGIC_PAGE, params);
		assertEquals("[Customer list, Customer2, Oslo, Customer4, Oslo]", texts(c, 1).toString());
	}

	/** The date of the run is written in the condition in the format of the catalog's JDBC connection. */
	@Test
	public void theQuerysConditionOnADateParameterTakesTheDateOfTheRun() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("rundate", 4, " WHERE CUSTOMERS.JOINED >= @P_From");
		Properties params = new Properties();
		params.setProperty("P_From", "2021-01-03");
		Communicator c = run(catalog, ReportFixture.reportSet(catalog), JetRptReport.LOGIC_PAGE, params);
		// Rows 3 and 4 are the ones that joined on or after 2021-01-03.
		assertEquals("[Customer list, Customer3, Lima, Customer4, Oslo]", texts(c, 1).toString());
	}

	/**
	 * A catalog query on the text driver (the model TableWizard writes for a folder of CSV files)
	 * shows the rows that meet its condition of two comparisons, one on a parameter: the catalog
	 * sends the condition in parentheses, the parameter's value written in.
	 */
	@Test
	public void aConditionOfACatalogQueryOnTheTextDriverKeepsItsRows() throws Exception {
		File dir = Files.createTempDirectory("runtext").toFile();
		File csv = new File(dir, "csv");
		csv.mkdir();
		Files.write(new File(csv, "CUSTOMERS.csv").toPath(),
				"ID,NAME,CITY\n1,Customer1,Lima\n2,Customer2,Oslo\n3,Customer3,Lima\n4,Customer4,Oslo\n".getBytes("UTF-8"));
		File model = new File(dir, "model.xml");
		// TableWizard writes the model for the csv folder, and the driver URL below points at that
		// model.
		TableWizard.main(new String[] { csv.getPath(), model.getPath() });
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", ObjectDriver.class.getName(),
				"jdbc:mirevo:object:" + model.getPath(), "", "");
		JetUUniverse catalog = ReportFixture.catalog("runtext", con);
		try {
			// On this driver the call throws, so the exception is dropped and the table view is
			// built by hand below.
			con.fetchSupportInfo();
		} catch (SQLException e) {
			// the driver has no database metadata: the support info stays empty, the table view is made here
		}
		TableInfo table = new TableInfo(null, null, "CUSTOMERS", JetUUniverse.TYPE_TABLE);
		Vector cols = new Vector();
		cols.add(new DbColDesc("ID", Types.INTEGER, 10, 0, ResultSetMetaData.columnNullable));
		cols.add(new DbColDesc("NAME", Types.VARCHAR, 20, 0, ResultSetMetaData.columnNullable));
		cols.add(new DbColDesc("CITY", Types.VARCHAR, 20, 0, ResultSetMetaData.columnNullable));
		table.setColumns(cols);
		// The column types follow the CSV header: ID is an integer, NAME and CITY are text.
		con.addTableView("CUSTOMERS", table);
		ReportFixture.query(catalog, "Q1",
				"SELECT CUSTOMERS.ID, CUSTOMERS.NAME, CUSTOMERS.CITY FROM CUSTOMERS WHERE CUSTOMERS.ID > 1 AND CUSTOMERS.CITY = @P_City");
		Communicator c = run(catalog, ReportFixture.reportSet(catalog), JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Customer3, Lima]", texts(c, 1).toString());
	}

	/**
	 * A report on a hierarchical data source (an XML file) shows each row of its leaf table with
	 * the fields of the row above it; a row without rows below shows once, the leaf's fields empty.
	 */
	@Test
	public void aReportOnAHierarchicalDataSourceShowsEachLineWithItsOrder() throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		catalog.setName("hdsrun");
		JetUDatabase db = new JetUDatabase("", "");
		// The database has no name and is the default, so "" in the data set finds it.
		db.setDefaultDB(true);
		catalog.add(db);
		UHDSEngineTest.addShop(db, "<orders><order id='7'><customer>Ann</customer><line><qty>2</qty></line>"
				+ "<line><qty>5</qty></line></order><order id='8'><customer>Bob</customer></order></orders>");
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet rs = rsl.createReportSet(catalog);
		rsl.addDataSet(rs, rsl.createHDSDataSet(catalog.getFullFileName(), "", "Shop"));
		ReportFixture.addRowsReport(rs, "Orders", "Order lines", new DisplayFieldInfo[0], new DisplayFieldInfo[] {
				ReportFixture.field("OrderId", 10, 0), ReportFixture.field("Customer", 10, 12000),
				ReportFixture.field("Qty", 10, 24000) }, null);
		// Names the objects of the report added before the run.
		rs.createNamingSystem();
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// Order 7 has two lines, each shown with 7 and Ann. Order 8 has none and shows once, with
		// Qty empty.
		assertEquals("[Order lines, 7, Ann, 2, 7, Ann, 5, 8, Bob, ]", texts(c, 1).toString());
	}

	/**
	 * A catalog and a report set saved to their files are loaded by the set engine from the report
	 * home: the query's condition takes the value of each run, each formula of the catalog computes its own value,
	 * and the set's second report, whose objects keep names of their own in the set, runs in its current view.
	 */
	@Test
	public void aReportSetSavedWithItsCatalogRunsFromTheFiles() throws Exception {
		File dir = Files.createTempDirectory("runsaved").toFile();
		JetUUniverse catalog = ReportFixture.catalog("runsaved", 4, " WHERE CUSTOMERS.CITY = @P_City");
		ReportFixture.formula(catalog, "F_Id", "@ID * 10");
		ReportFixture.formula(catalog, "F_Label", "@NAME + \" in \" + @CITY");
		// Saved so that the bean can load it from the report home. This object is not handed to
		// the run.
		catalog.SaveTo(new File(dir, "shop.cat"));
		DisplayFieldInfo[] fmls = {ReportFixture.field("F_Id", 10, 36000), ReportFixture.field("F_Label", 10, 54000)};
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], fmls);
		String main = rs.getCurReportId(), cities = ReportFixture.cities(rs);
		rs.setCurReportId(main);
		// main is current again, so the saved set runs the customers report first.
		LoaderNoCache.save(rs, rs.getInstName(), new File(dir, "customers.cls").getPath());
		String[] want = {"Oslo", "[Customer list, Customer2, Oslo, 20, Customer2 in Oslo, Customer4, Oslo, 40, Customer4 in Oslo]",
				"[City list, Customer2, Oslo, Customer4, Oslo]", "Lima",
				"[Customer list, Customer1, Lima, 10, Customer1 in Lima, Customer3, Lima, 30, Customer3 in Lima]",
				"[City list, Customer1, Lima, Customer3, Lima]"};
		// Each pass of three is the value of P_City, then the main report's texts, then those of
		// Cities.
		for (int i = 0; i < want.length; i += 3) {
			// No catalog object: the bean loads shop.cat from the report home.
			JREngine bean = bean(null);
			bean.setReportHome(dir.getPath());
			bean.setCatalog("shop.cat");
			Properties params = new Properties();
			params.setProperty("P_City", want[i]);
			bean.setParamProperties(params);
			// No set is handed in, so the engine loads customers.cls by the bean's report name
			// from the home.
			JRSetEngine engine = new JRSetEngine(bean);
			// F_Id is ID * 10, giving 20 and 40 for Oslo and 10 and 30 for Lima.
			assertEquals(want[i + 1], texts(run(engine), 1).toString());
			// The set's second report ran as well and is read by its name.
			assertEquals(want[i + 2], texts(result(engine, cities), 1).toString());
		}
	}

	/** One report of a set of two runs on its own when it is named. */
	@Test
	public void aReportOfASetRunsByItsName() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runbyname", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String cities = ReportFixture.cities(rs);
		JRSetEngine engine = engine(bean(catalog), rs);
		Vector names = new Vector();
		names.add(cities);
		// Only the named report runs.
		engine.runReport(names);
		assertEquals("[City list, Customer1, Lima, Customer2, Oslo]", texts(result(engine, cities), 1).toString());
	}

	/**
	 * The data set's filter goes to the database with its value bound to a marker of the
	 * statement, so a name holding a quote and a backslash finds its row.
	 */
	@Test
	public void theFiltersValueIsBoundToTheStatement() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runfilter", 2);
		Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:runfilter", "SA", "");
		// The name holds a quote and a backslash, so it would break the statement if it were
		// written into the SQL as text.
		PreparedStatement ins = db.prepareStatement("INSERT INTO CUSTOMERS (ID, NAME, CITY) VALUES (3, ?, 'Oslo')");
		ins.setString(1, "O'Neil\\x");
		ins.execute();
		db.close();
		JetUJDBCConnection con = (JetUJDBCConnection) catalog.getDatabase("").getConnection();
		// The recording driver keeps the statements it prepares and reaches the same in-memory
		// database.
		con.drv.set(RecordingDriver.class.getName());
		con.url.set("jdbc:recording:mem:runfilter");
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IConstant name = f.createConstant("O'Neil\\x");
		name.setDataType(java.sql.Types.VARCHAR);
		((JetRptDataSet) rs.getAllDataSet()[0]).setIExpression(f.createBinaryConditionExp(ExpressionFactoryCreator
				.getIOperatorFactory().createBinaryConditionOp(OperatorTypes.EQUALS), (IVariableExpression) f
				.createReference("NAME"), name));
		// Cleared first so that only this run's statements are checked.
		RecordingDriver.prepared.clear();
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, O'Neil\\x, Oslo]", texts(c, 1).toString());
		String sql = RecordingDriver.prepared.toString();
		// The statement must carry a marker, and no part of the value may appear in its text.
		assertTrue(sql, sql.matches(".*NAME = \\?.*") && sql.indexOf("Neil") < 0);
	}

	@Test
	public void aDataSetAsksForTheParameterOfItsQuerysCondition() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("dsparam", 1, " WHERE CUSTOMERS.CITY = @P_City");
		JetRptDataSet ds = (JetRptDataSet) ReportFixture.reportSet(catalog).getAllDataSet()[0];
		Hashtable p = ObjectLogicFactory.getDataSetLogic().getParametersInDataset(ds, false);
		assertEquals("[P_City]", p.keySet().toString());
	}

	/**
	 * A catalog summary (Sum of ID by CITY) and a formula counting the rows of the group show in
	 * each row the totals of its group, a formula summing over the report those of all rows, and
	 * a formula of both the group's share of all, for each value of the parameter of the query's
	 * condition.
	 */
	@Test
	public void summariesAreComputedOverTheRowsOfTheirGroup() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runsums", 4, " WHERE CUSTOMERS.ID >= @P_Count");
		// A sum of ID grouped by CITY.
		catalog.getDatabase("").addSummary(new JetUSummary("S_Ids", "", "Sum", "ID", "CITY"));
		ReportFixture.formula(catalog, "F_Rows", "Count(@ID, \"CITY\")");
		ReportFixture.formula(catalog, "F_All", "Sum(@ID)");
		ReportFixture.formula(catalog, "F_Share", "Sum(@ID, \"CITY\") * 100 / Sum(@ID)");
		DisplayFieldInfo[] all = {ReportFixture.field("F_All", 10, 18000)};
		DisplayFieldInfo[] group = {ReportFixture.field("S_Ids", 10, 36000), ReportFixture.field("F_Rows", 10, 54000),
				ReportFixture.field("F_Share", 10, 72000)};
		Properties params = new Properties();
		params.setProperty("P_Count", "1");
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, all, group, "CITY"), JetRptReport.LOGIC_PAGE,
				params);
		// With P_Count 1 every row is kept. Lima is 1 + 3 = 4, Oslo is 2 + 4 = 6, and the total is
		// 10. The shares are 4 * 100 / 10 = 40 and 60.
		assertEquals("[Customer list, 10.00, Lima, Customer1, Lima, 4.00, 2, 40.00, Customer3, Lima, 4.00, 2, 40.00, "
				+ "Oslo, Customer2, Oslo, 6.00, 2, 60.00, Customer4, Oslo, 6.00, 2, 60.00]", texts(c, 1).toString());
		// With P_Count 2, ID 1 is dropped. Lima is 3, Oslo is 6, and the total is 9; the shares
		// are 33.33 and 66.67.
		params.setProperty("P_Count", "2");
		c = run(catalog, ReportFixture.reportSet(catalog, all, group, "CITY"), JetRptReport.LOGIC_PAGE, params);
		assertEquals("[Customer list, 9.00, Lima, Customer3, Lima, 3.00, 1, 33.33, "
				+ "Oslo, Customer2, Oslo, 6.00, 2, 66.67, Customer4, Oslo, 6.00, 2, 66.67]", texts(c, 1).toString());
	}

	/**
	 * Groups ordered by the sum of each (group type 1, sorted by a summary, largest first), and
	 * only the first of them (top 1), then with the rest kept under "Others" with their sum, each
	 * row in it showing its own city and a city field in its footer showing "Others".
	 */
	@Test
	public void groupsComeInTheOrderOfTheirSumsAndTopNKeepsTheFirstOnes() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("rungroupsums", 4);
		catalog.getDatabase("").addSummary(new JetUSummary("S_Ids", "", "Sum", "ID", "CITY"));
		catalog.getDatabase("").parseFormulas(true);
		DisplayFieldInfo[] sum = {ReportFixture.field("S_Ids", 10, 36000)};
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], sum, "CITY");
		JetRptGroupPanel city = null;
		List panels = ReportFixture.components(ReportFixture.sectionObject(rs), JetRptGroupPanel.class);
		for (int i = 0; i < panels.size(); i++)
			if ("CITY".equals(((JetRptGroupPanel) panels.get(i)).groupBy.get()))
				city = (JetRptGroupPanel) panels.get(i);
		city.groupType.set(1);
		city.sortBy.addElement("S_Ids");
		city.sortOrder.addElement("DESCENDING");
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// Oslo's sum of 6 comes before Lima's 4.
		assertEquals("[Customer list, Oslo, Customer2, Oslo, 6.00, Customer4, Oslo, 6.00, "
				+ "Lima, Customer1, Lima, 4.00, Customer3, Lima, 4.00]", texts(c, 1).toString());
		city.selectType.set(1);
		city.selectN.set(1);
		c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Oslo, Customer2, Oslo, 6.00, Customer4, Oslo, 6.00]", texts(c, 1).toString());
		// The groups beyond the top one are gathered under Others instead of being dropped.
		city.keepOthers.set(true);
		JetRptGroupFooterPanel footer = new JetRptGroupFooterPanel();
		footer.setEditable();
		ObjectLogicFactory.getBasicComponentLogic().add(footer,
				ObjectLogicFactory.getSectionObjectLogic().createField(ReportFixture.field("CITY", 10, 0)));
		ObjectLogicFactory.getSectionObjectLogic().addGroupFooter(city, footer, -1);
		rs.createNamingSystem();
		c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// The footer's city field shows Oslo for Oslo's group and Others for the gathered group,
		// while the rows inside it keep their own city.
		assertEquals("[Customer list, Oslo, Customer2, Oslo, 6.00, Customer4, Oslo, 6.00, Oslo, "
				+ "Others, Customer1, Lima, 4.00, Customer3, Lima, 4.00, Others]", texts(c, 1).toString());
	}

	/**
	 * Top 1 of the cities by their sums with the rest under "Others", each city's rows grouped by
	 * name inside it: the group of the others is headed "Others" with its sum, and holds one group
	 * of each name of the cities it gathered.
	 */
	@Test
	public void theOthersOfAnOuterLevelHoldOneGroupOfEachValueOfTheLevelBelow() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runothersnested", 4);
		Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:runothersnested", "SA", "");
		// A fifth row, id 5, also named Customer1, at a third city. Others then gathers two
		// Customer1 rows from two cities.
		PreparedStatement ins = db.prepareStatement("INSERT INTO CUSTOMERS (ID, NAME, CITY) VALUES (5, ?, ?)");
		ins.setString(1, "Customer1");
		ins.setString(2, "Rome");
		ins.execute();
		db.close();
		catalog.getDatabase("").addSummary(new JetUSummary("S_Ids", "", "Sum", "ID", "CITY"));
		catalog.getDatabase("").parseFormulas(true);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY&NAME");
		JetRptGroupPanel city = (JetRptGroupPanel) ReportFixture.components(ReportFixture.sectionObject(rs),
				JetRptGroupPanel.class).get(0);
		JetRptGroupHeaderPanel header = (JetRptGroupHeaderPanel) ReportFixture.components(city,
				JetRptGroupHeaderPanel.class).get(0);
		ObjectLogicFactory.getBasicComponentLogic().add(header,
				ObjectLogicFactory.getSectionObjectLogic().createField(ReportFixture.field("S_Ids", 10, 18000)));
		rs.createNamingSystem();
		city.groupType.set(1);
		city.sortBy.addElement("S_Ids");
		city.sortOrder.addElement("DESCENDING");
		city.selectType.set(1);
		city.selectN.set(1);
		city.keepOthers.set(true);
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// The sums are Lima 4, Oslo 6 and Rome 5. Oslo is on top, and Others is 4 + 5 = 9, holding
		// one Customer1 group for ids 5 and 1 and one Customer3 group.
		assertEquals("[Customer list, Oslo, 6.00, Customer2, Customer2, Oslo, Customer4, Customer4, Oslo, "
				+ "Others, 9.00, Customer1, Customer1, Rome, Customer1, Lima, Customer3, Customer3, Lima]",
				texts(c, 1).toString());
	}

	/**
	 * The cities ordered by their sums, each city's rows grouped by name inside it, with the sum
	 * of the city shown in the rows as well: the cities come in the order of their sums.
	 */
	@Test
	public void outerGroupsComeInTheOrderOfTheirSumsShownInTheRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runnestedgroupsums", 4);
		catalog.getDatabase("").addSummary(new JetUSummary("S_Ids", "", "Sum", "ID", "CITY"));
		catalog.getDatabase("").parseFormulas(true);
		DisplayFieldInfo[] sum = {ReportFixture.field("S_Ids", 10, 36000)};
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], sum, "CITY&NAME");
		JetRptGroupPanel city = (JetRptGroupPanel) ReportFixture.components(ReportFixture.sectionObject(rs),
				JetRptGroupPanel.class).get(0);
		city.groupType.set(1);
		city.sortBy.addElement("S_Ids");
		city.sortOrder.addElement("DESCENDING");
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// Oslo's 6 comes before Lima's 4, and inside each city every name is a group of its own.
		assertEquals("[Customer list, Oslo, Customer2, Customer2, Oslo, 6.00, Customer4, Customer4, Oslo, 6.00, "
				+ "Lima, Customer1, Customer1, Lima, 4.00, Customer3, Customer3, Lima, 4.00]", texts(c, 1).toString());
	}

	/**
	 * The sums on the first pages of a report of more pages than are kept in memory are read back
	 * with their pages from the cache file.
	 */
	@Test
	public void theSumsOfPagesReadBackFromTheCacheFileShow() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runcachedsums", 200);
		catalog.getDatabase("").addSummary(new JetUSummary("S_Ids", "", "Sum", "ID", "CITY"));
		catalog.getDatabase("").parseFormulas(true);
		DisplayFieldInfo[] sum = {ReportFixture.field("S_Ids", 10, 36000)};
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], sum, "CITY"),
				JetRptReport.PHYSICAL_PAGE, null);
		// Enough pages that page 1 has to come back from the cache file.
		assertTrue(c.getPageNum() > 4);
		// the odd ids of 1 to 199
		assertEquals("[Customer list, Lima, Customer1, Lima, 10,000.00]", texts(c, 1).subList(0, 5).toString());
	}

	/**
	 * Running totals: a global variable of a formula runs on over the rows as the pages show them,
	 * and one that a formula in the group header sets to 0 starts again in each group.
	 */
	@Test
	public void aGlobalVariableRunsOnDownThePagesOrFromEachGroupHeader() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runrunning", 4);
		// A global variable keeps its value from row to row; the "= 0" only starts it.
		ReportFixture.formula(catalog, "F_Run", "global integer run = 0; run = run + @ID; run");
		ReportFixture.formula(catalog, "F_GRun", "global integer grun = 0; grun = grun + @ID; grun");
		// This shares grun with F_GRun. Placed in the group header, it sets grun to 0 before the
		// group's rows.
		ReportFixture.formula(catalog, "F_GReset", "global integer grun = 0; grun = 0; grun");
		DisplayFieldInfo[] fmls = {ReportFixture.field("F_Run", 10, 36000), ReportFixture.field("F_GRun", 10, 54000)};
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], fmls, "CITY");
		JetRptGroupHeaderPanel header = (JetRptGroupHeaderPanel) ReportFixture.components(ReportFixture.sectionObject(rs),
				JetRptGroupHeaderPanel.class).get(0);
		ObjectLogicFactory.getBasicComponentLogic().add(header,
				ObjectLogicFactory.getSectionObjectLogic().createField(ReportFixture.field("F_GReset", 10, 18000)));
		rs.createNamingSystem();
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		// Pages show Lima 1 and 3, then Oslo 2 and 4. run goes 1, 4, 6, 10, and grun goes 1, 4,
		// then 2, 6.
		assertEquals("[Customer list, Lima, 0, Customer1, Lima, 1, 1, Customer3, Lima, 4, 4, "
				+ "Oslo, 0, Customer2, Oslo, 6, 2, Customer4, Oslo, 10, 6]", texts(c, 1).toString());
	}

	/** A sum by the group-by field of a group inside another is computed over that inner group. */
	@Test
	public void aSumByTheFieldOfANestedGroupIsThatGroups() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runnestedsum", 3);
		catalog.getDatabase("").addSummary(new JetUSummary("S_ByName", "", "Sum", "ID", "NAME"));
		catalog.getDatabase("").parseFormulas(true);
		DisplayFieldInfo[] sum = {ReportFixture.field("S_ByName", 10, 36000)};
		Communicator c = run(catalog, ReportFixture.reportSet(catalog, new DisplayFieldInfo[0], sum, "CITY&NAME"),
				JetRptReport.LOGIC_PAGE, null);
		// Each name is a group of its own, so each sum is the row's own ID.
		assertEquals("[Customer list, Lima, Customer1, Customer1, Lima, 1.00, Customer3, Customer3, Lima, 3.00, "
				+ "Oslo, Customer2, Customer2, Oslo, 2.00]", texts(c, 1).toString());
	}

	/** A data set's filter on a formula of the report keeps the rows whose value of it passes. */
	@Test
	public void aDataSetFilterOnAReportFormulaKeepsItsRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runrptformula", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptReport rpt = rs.getReport(rs.getCurReportId());
		JetRptDataSet ds = (JetRptDataSet) rs.getAllDataSet()[0];
		// the report's formula and its compiled class, as the report keeps them for its data source
		JetRptFormula twice = new JetRptFormula("R_Twice", "@ID * 2", new ConditionalFormattingFormulaContainer(null, ds));
		Vector formulas = new Vector();
		formulas.add(twice);
		// Compiled into a class whose bytes are put into the report's class set under the formula
		// package.
		String file = new FormulaCompiler(null).compileFormulas(formulas, "RunRptFormula", new VarsTable());
		BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
		bl.add(rpt.getConditionalFormatClassSet(), new JetRptReportFormulaClass(JetUDatabase.FORMULA_PACKAGE
				+ ".RunRptFormula", "", Files.readAllBytes(Paths.get(file))));
		// The saved formula takes the compiled one's formula info and SQL type, so the filter can
		// find R_Twice by its name.
		JetRptUFormula saved = new JetRptUFormula("R_Twice", "", "@ID * 2", "");
		saved.formulainfo.setByteArray(twice.formulainfo.toByteArray());
		saved.sqlType.set(twice.getColDesc().sqlType);
		bl.add(rpt.getUFormulaSet(""), saved);
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		ds.setIExpression(ef.createBinaryConditionExp(ExpressionFactoryCreator.getIOperatorFactory()
				.createBinaryConditionOp(OperatorTypes.MORE_THAN), ef.createFormula("R_Twice"), ef.createConstant("4")));
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Customer3, Lima, Customer4, Oslo]", texts(c, 1).toString());
	}

	/** The report's translation bundle of the run's locale, beside the report, is applied to the run. */
	@Test
	public void aRunInTheLocaleOfTheReportsBundleShowsItsTranslations() throws Exception {
		File dir = Files.createTempDirectory("runnls").toFile();
		NLSResourceBundle de = NLSResourceBundleManager.newNLSBundleInstance(Locale.GERMAN);
		de.setText(0, "Customer list", "Kundenliste");
		NLSResourceBundleManager.saveReportNLSBundle(de, new File(dir, "customers.cls").getPath(), Locale.GERMAN, true, true);
		JetUUniverse catalog = ReportFixture.catalog("runnls", 1);
		Communicator c = runLocalised(catalog, ReportFixture.reportSet(catalog), dir);
		assertEquals("[Kundenliste, Customer1, Lima]", texts(c, 1).toString());
	}

	/** A field with a data mapping file shows each value as the file of the run's locale maps it. */
	@Test
	public void aFieldWithADataMappingFileShowsTheMappedValues() throws Exception {
		File dir = Files.createTempDirectory("runmapping").toFile();
		// Written as ISO-8859-1, the encoding properties files are read in from a byte stream.
		Files.write(new File(dir, "City_de.properties").toPath(), "Lima=Lima (PE)\nOslo=Oslo (NO)\n".getBytes("8859_1"));
		JetUUniverse catalog = ReportFixture.catalog("runmapping", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		TreeIterater it = new TreeIterater(rs.getCurReport(), false);
		// Maps every DB field whose instance name holds CITY.
		for (Object o = it.next(); o != null; o = it.next())
			if (o instanceof JetRptDBField && ((JetRptDBField) o).getInstName().contains("CITY"))
				((JetRptDBField) o).dataMappingFile.set("City");
		Communicator c = runLocalised(catalog, rs, dir);
		assertEquals("[Customer list, Customer1, Lima (PE), Customer2, Oslo (NO)]", texts(c, 1).toString());
	}

	/**
	 * A query imported into the catalog from an SQL file has a field for each column of its
	 * statement, and its condition takes the value the run gives the parameter.
	 */
	@Test
	public void aQueryImportedFromAnSqlFileHasItsColumnsAndTakesTheRunsParameter() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runsqlfile", 4);
		File sql = File.createTempFile("customers", ".sql");
		Files.write(sql.toPath(), "SELECT ID, NAME, CITY FROM CUSTOMERS WHERE CITY = @P_City".getBytes());
		StringBuffer msg = new StringBuffer();
		// If the import fails, msg holds the reason.
		assertTrue(msg.toString(), catalog.addFileQuery("Imported", "", sql, msg));
		// Deleting the file is fine, since the query now lives in the catalog.
		sql.delete();
		JetUFileQuery fq = catalog.getDatabase("").getConnection().GetFileQueryByResourceName("Imported");
		assertEquals(3, fq.getFields().size());
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		((JetRptDataSet) rs.getAllDataSet()[0]).setQueryName("Imported");
		Properties params = new Properties();
		params.setProperty("P_City", "Oslo");
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, params);
		assertEquals("[Customer list, Customer2, Oslo, Customer4, Oslo]", texts(c, 1).toString());
	}

	/**
	 * The rows of a query are kept in a file with the value given to the parameter of its
	 * condition, and a data set whose data driver names the file shows the kept rows.
	 */
	@Test
	public void aQueryKeptWithTheValueGivenShowsTheKeptRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runkept", 4, " WHERE CUSTOMERS.CITY = @P_City");
		ParamDesc city = catalog.getDatabase("").getParameterByResourceName("P_City").getParamDesc();
		// The rows kept in the file are those for Oslo.
		city.setValue("Oslo", Locale.getDefault());
		File kept = File.createTempFile("customers", ".res");
		assertTrue(CachedQueryResultTool.saveCachedQueryResult(catalog, "", "Q1", new Date(), new ParamDesc[] {city},
				kept.getPath()));
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		((JetRptDataSet) rs.getAllDataSet()[0]).dataDriver.set("cached:" + kept.getPath());
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		kept.delete();
		assertEquals("[Customer list, Customer2, Oslo, Customer4, Oslo]", texts(c, 1).toString());
	}

	/** A data set that maps only the fields its report uses gets the rows of those fields. */
	@Test
	public void aDataSetOfTheFieldsItsReportUsesGetsTheirRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runusedfields", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		((JetRptDataSet) rs.getAllDataSet()[0]).setMappingListType(1);
		Communicator c = run(catalog, rs, JetRptReport.LOGIC_PAGE, null);
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo]", texts(c, 1).toString());
	}

	/** An error of the data query, a data driver URL without a scheme, is told to the engine's listener. */
	@Test
	public void anErrorOfTheDataQueryIsToldToTheEnginesListener() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runqueryerror", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		((JetRptDataSet) rs.getAllDataSet()[0]).dataDriver.set("customers.res");
		final Vector errors = new Vector();
		JREngine bean = bean(catalog);
		bean.addEngineListener(new EngineErrorListener() {
			public void noteError(Thread t, Exception e, int level, String msg) {
				errors.add(e);
			}
		});
		JRSetEngine engine = engine(bean, rs);
		// run does not throw; the error reaches the listener instead.
		run(engine);
		assertTrue(errors.toString(), errors.toString().contains("220053"));
		assertEquals(-1, engine.getEngineErrorCode());
	}
}
