package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;

import jet.acl.JetAcl;
import jet.connect.DbChar;
import jet.cs.jacl.BaseGroup;
import jet.cs.jacl.BaseUser;
import jet.cs.jacl.SecurityData;
import jet.connect.DbValue;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.TOCNode;
import jet.export.ExportEngine;
import jet.jetc.JetCWriter;
import jet.report.JetLink;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptParamLink;
import jet.report.JetRptSectionObject;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.JetSecuFilterInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.universe.JetUAcl;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

/**
 * What a run hands back beyond its pages: the table of contents, security on the rows and columns
 * of the data, and a run stopped on the way.
 */
public class JRSetEngineResultTest {

	/** The engine of a run of the report set for the user on a logic page, in the caller's thread. */
	private static JRSetEngine engine(JetUUniverse catalog, JetRptReportSet rs, String user) {
		// Set on the report's current view before the engine is made. texts reads page 1 only, so
		// the runs made through it use logic pages.
		rs.getReport(rs.getCurReportId()).getCurrentViewObject().setPageMode(JetRptReport.LOGIC_PAGE);
		JREngine bean = JRSetEngineRunTest.bean(catalog);
		// Record and column security are matched against this name. The tests that don't need a
		// user pass null.
		bean.setUserName(user);
		return JRSetEngineRunTest.engine(bean, rs);
	}

	/** The texts of the first page of the run for the user. */
	private static String texts(JetUUniverse catalog, JetRptReportSet rs, String user) throws Exception {
		// Only page 1 is read, so the security tests keep their tables small enough for page 1 to
		// hold every row.
		return JRSetEngineRunTest.texts(JRSetEngineRunTest.run(engine(catalog, rs, user)), 1).toString();
	}

	@Test
	public void theGroupsOfABandedObjectAnchoredInTheContentsAreItsEntries() throws Exception {
		// 100 rows at two cities, grouped by CITY on physical pages, so the Oslo group begins on
		// page 2.
		JetUUniverse catalog = ReportFixture.catalog("tocgroups", 100);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		// With the body anchored, the root stands for the report, and the banded object is its one
		// child.
		rs.getReport(rs.getCurReportId()).getRptBody().getTocAnchorProperty().set(true);
		JetRptSectionObject so = ReportFixture.sectionObject(rs);
		so.getTocAnchorProperty().set(true);
		((JetRptGroupPanel) so.getGroupPanels().get(0)).getTocAnchorProperty().set(true);
		// Physical pages, so each entry's page is a real page number.
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		TOCNode root = c.getDSTOC().getTOCNode();
		assertEquals(1, root.getNodeCount());
		// the banded object is shown by its name, its groups under it by their values, each at the
		// page where it begins
		TOCNode banded = (TOCNode) root.getNode(0);
		assertEquals(so.getInstName(), banded.getNodeDisplayValue());
		assertEquals(2, banded.getNodeCount());
		TOCNode lima = (TOCNode) banded.getNode(0);
		TOCNode oslo = (TOCNode) banded.getNode(1);
		assertEquals("Lima", lima.getNodeDisplayValue());
		assertEquals(1, lima.getPage());
		assertEquals("Oslo", oslo.getNodeDisplayValue());
		assertEquals(2, oslo.getPage());
	}

	@Test
	public void theRecordSecurityOfTheDataSetKeepsTheRowsOfTheUser() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("secrows", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRecordSecurity sec = new JetRecordSecurity();
		// amy is kept to the rows where CITY is Lima, which are ids 1 and 3.
		sec.addUserSecu("amy", new JetSecuFilterInfo("CITY", "=", "Lima"));
		sec.addUser("bob");
		((JetRptDataSet) rs.getAllDataSet()[0]).add(sec);
		assertEquals("[Customer list, Customer1, Lima, Customer3, Lima]", texts(catalog, rs, "amy"));
		// a user without conditions sees every row, one not named none
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima, Customer4, Oslo]",
				texts(catalog, rs, "bob"));
		// carl is named by no entry, so no row value is shown. The rows may still be laid out as
		// empty fields, which is why the pattern lets commas and blanks follow the label.
		String carl = texts(catalog, rs, "carl");
		assertTrue(carl, carl.matches("\\[Customer list[, ]*\\]"));
	}

	@Test
	public void theAccessListOfTheDataSetHidesColumnsAndRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("seccols", 4);
		// With column security on, a user sees only the columns its entries grant.
		JetAcl acl = new JetAcl();
		acl.columnSecurity.set(true);
		// The administrator is named "Admin" here but asked for as "admin" below, so the match
		// does not depend on case in these runs.
		acl.administrators.addElement("Admin");
		// An entry is tab-separated: the kind of subject, its name, GRANT or DENY, what is
		// secured, and the column or condition. amy is granted NAME only.
		acl.entries.addElement("USER\tamy\tGRANT\tCOLUMN\tNAME");
		// The list is kept in the catalog's default database as Sec1, the name the data set refers
		// to below.
		catalog.getDatabase("").addAcl(new JetUAcl("Sec1", "", acl));
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		((JetRptDataSet) rs.getAllDataSet()[0]).secuName.set("Sec1");
		// the cities are denied to amy, everything to a user the list does not name, nothing to
		// an administrator; a list of columns only leaves the rows alone
		assertEquals("[Customer list, Customer1, Customer2, Customer3, Customer4]", texts(catalog, rs, "amy"));
		// carl is in no entry, so he is granted no column and sees no row.
		assertEquals("[Customer list]", texts(catalog, rs, "carl"));
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, Customer3, Lima, Customer4, Oslo]",
				texts(catalog, rs, "admin"));
		// with the engine's realm, a user of a group is given the group's columns, and a user's own
		// denial holds against its grant of every column
		SecurityData realm = new SecurityData();
		// eve is granted nothing herself. NAME reaches her only through the group staff.
		BaseUser eve = new BaseUser("eve");
		eve.getGroupNames().add("staff");
		realm.addUser(eve);
		realm.addUser(new BaseUser("bob"));
		realm.addGroup(new BaseGroup("staff"));
		// These entries go into the same list after the earlier runs, and each later run sees
		// them.
		acl.entries.addElement("GROUP\tstaff\tGRANT\tCOLUMN\tNAME");
		acl.entries.addElement("USER\tbob\tGRANT\tCOLUMN\t*");
		acl.entries.addElement("USER\tbob\tDENY\tCOLUMN\tCITY");
		// A realm set through a fresh engine applies to the runs that follow. The finally clears
		// it so it does not carry into the other tests.
		new JReportEngine().setSecurityData(realm);
		try {
			assertEquals("[Customer list, Customer1, Customer2, Customer3, Customer4]", texts(catalog, rs, "eve"));
			// bob's grant of every column, less his denial of CITY, leaves him NAME alone.
			assertEquals("[Customer list, Customer1, Customer2, Customer3, Customer4]", texts(catalog, rs, "bob"));
		} finally {
			new JReportEngine().setSecurityData(null);
		}
		// a row policy of the list keeps the rows of its condition
		acl.entries.addElement("USER\tdan\tGRANT\tCOLUMN\t*");
		acl.entries.addElement("USER\tdan\tGRANT\tPOLICY\t@CITY = 'Oslo'");
		assertEquals("[Customer list, Customer2, Oslo, Customer4, Oslo]", texts(catalog, rs, "dan"));
	}

	@Test
	public void theEarlyPagesOfALongRunComeBackWholeFromThePageCache() throws Exception {
		// 3000 rows, run in the engine's own threads. The early pages come back from the page
		// cache, and page 2 must begin right after page 1's last row.
		JetUUniverse catalog = ReportFixture.catalog("longrun", 3000);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, false);
		Vector first = JRSetEngineRunTest.texts(c, 1);
		assertEquals("Customer1", first.get(1));
		// Page 1 holds the label plus two texts a row, so it holds (size - 1) / 2 rows. For
		// example, 41 texts are 20 rows, and page 2 starts at Customer21.
		assertEquals("Customer" + ((first.size() - 1) / 2 + 1), JRSetEngineRunTest.texts(c, 2).get(0));
	}

	@Test
	public void aSubReportRunsAReportOfTheSetInsideTheMainOne() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("subreport", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		// main is made current again after Cities is added, so the sub report goes into the
		// customers report.
		String main = rs.getCurReportId(), cities = ReportFixture.cities(rs);
		rs.setCurReportId(main);
		ReportFixture.subReport(rs, cities);
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		// The main rows come first, then the label and rows of Cities, laid out by the sub report
		// on the same page.
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo, City list, Customer1, Lima, Customer2, Oslo]",
				JRSetEngineRunTest.texts(c, 1).toString());
	}

	/**
	 * The report set of the customers, each row with a sub report Cities of the customers of its
	 * city: the row's CITY is passed to P_City (named in mixed case, as catalogs name them) of the
	 * condition of Cities' query.
	 */
	private static JetRptReportSet citySubReports(JetUUniverse catalog) throws Exception {
		ReportFixture.query(catalog, "Q2",
				"SELECT CUSTOMERS.ID, CUSTOMERS.NAME, CUSTOMERS.CITY FROM CUSTOMERS WHERE CUSTOMERS.CITY = @P_City");
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String main = rs.getCurReportId();
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		// Cities runs on Q2 through a data set of its own, which is added before Cities is made.
		rsl.addDataSet(rs, rsl.createQueryDataSet(catalog.getFullFileName(), "", "Q2", null));
		String cities = ReportFixture.cities(rs);
		rs.setCurReportId(main);
		Vector links = new Vector();
		links.add(new JetRptParamLink("CITY", DbValueComparer.strOper[0], "P_City"));
		ReportFixture.detailSubReport(rs, cities, links);
		return rs;
	}

	/**
	 * Each row's sub report lists the customers of the row's city (cached, as by default, its query
	 * runs again for a row of another city); with one page kept in memory, the page before it is
	 * read back from the page cache.
	 */
	@Test
	public void theSubReportsOfTheRowsListTheirCitysRowsAndReadBackFromThePageCache() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("subcache", 10);
		JetRptReportSet rs = citySubReports(catalog);
		// Only one page is kept in memory, so page 1 has to be read back from the page cache once
		// page 2 is made.
		rs.getReport(rs.getCurReportId()).resultBufferSize.set(1);
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		// There are 10 rows; Lima holds the odd ids. Page 2 begins at Customer6, whose sub report
		// lists the Oslo customers from Customer2 on.
		assertEquals(2, c.getPageNum());
		assertEquals("[Customer list, Customer1, Lima, City list, Customer1, Lima, Customer3, Lima]",
				JRSetEngineRunTest.texts(c, 1).subList(0, 8).toString());
		assertEquals("[Customer6, Oslo, City list, Customer2, Oslo]", JRSetEngineRunTest.texts(c, 2).subList(0, 5).toString());
		File dir = java.nio.file.Files.createTempDirectory("subcache").toFile();
		String pdf = (String) ExportEngine.exportToPDFFile(c, new File(dir, "subcache.pdf").getPath(), null, null).get(0);
		// Exporting walks every page, the cached ones included, so the PDF must have as many pages
		// as the result.
		assertEquals(c.getPageNum(), new PdfReader(pdf).getNumberOfPages());
	}

	/** The group headers of the children, at every depth. */
	private static void groupHeaders(Vector children, Vector out) {
		// A null list of children is taken as empty.
		for (int i = 0; children != null && i < children.size(); i++) {
			Object o = children.get(i);
			if (o instanceof DSSection && ((DSSection) o).getObjectType() == 515)
				out.add(o);
			// A section that matches and is also a container is searched as well, so an inner
			// header follows its outer one.
			if (o instanceof DSContainer)
				groupHeaders(((DSContainer) o).getChildren(), out);
		}
	}

	@Test
	public void theDrillDownPageOfAGroupHoldsTheRowsOfTheGroup() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("drilldown", 4);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		// No fields above the rows or in the group, and grouped by CITY, which gives two groups:
		// Lima and Oslo.
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		Vector headers = new Vector();
		groupHeaders(c.getPage(1).getChildren(), headers);
		assertEquals(2, headers.size());
		// as the viewer asks for it when a group header is clicked
		String[] rows = {"[Lima, Customer1, Lima, Customer3, Lima]", "[Oslo, Customer2, Oslo, Customer4, Oslo]"};
		for (int i = 0; i < 2; i++) {
			DSSection header = (DSSection) headers.get(i);
			int headerY = header.getY();
			int branch = ((Integer) header.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			DSPage page = c.getDrillDownPage(header.getDataStream().getSubIndex(), 1, header.getRecordIndex(),
					header.getTemplateIndex(), branch, header);
			Vector texts = new Vector();
			JRSetEngineRunTest.collect(page.getChildren(), texts);
			assertEquals(rows[i], texts.toString());
			// its sections lie one after another from its top; the result's own stay where they are
			int y = 0;
			for (Object o : page.getChildren()) {
				assertEquals(y, ((DSSection) o).getY());
				y += ((DSSection) o).getHeight();
			}
			assertEquals(y, page.getPrintableArea().height);
			// Making the drill-down page must not move the header inside the result it was asked
			// from.
			assertEquals(headerY, header.getY());
		}
	}

	/** The first object linked to a report among the children, at every depth. */
	private static JRObjectResult linkOf(Vector children) {
		// As in groupHeaders, a null list is taken as empty.
		for (int i = 0; children != null && i < children.size(); i++) {
			Object o = children.get(i);
			// Descendants are searched first, yet a linked container still wins over a linked
			// descendant. The first hit in order is returned.
			JRObjectResult f = o instanceof DSContainer ? linkOf(((DSContainer) o).getChildren()) : null;
			if (o instanceof JRObjectResult && ((JRObjectResult) o).getLinkComm() > 0)
				return (JRObjectResult) o;
			if (f != null)
				return f;
		}
		return null;
	}

	/** The linked and master-detail engines the engine manager makes for a field of a run. */
	@Test
	public void aFieldLinkedToAReportOrWithADetailReportGetsAnEngineRunningThatReport() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("linked", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String rpt = rs.getCurReportId();
		// A second set on the same catalog holds Cities, the target of the link.
		JetRptReportSet target = ReportFixture.reportSet(catalog);
		String cities = ReportFixture.cities(target);
		// the names of the rows link to the report Cities of the set cities.cls
		List fields = ReportFixture.components(rs.getReport(rpt), JetRptDBField.class);
		JetRptDBField name = (JetRptDBField) fields.get(0);
		assertEquals("NAME", name.getFldName());
		((JetLink) name.getLinkProperty()).set("0:" + JetRptField.assembleRptName("cities.cls", cities, null) + ";");
		JRSetEngine engine = engine(catalog, rs, null);
		JRSetEngineRunTest.run(engine);
		// The engine of the main report's current view, after the run, is what the linked and
		// detail engines are made from.
		JReportEngine main = engine.getSetEngine().getReportViewEngine(rpt, rs.getReport(rpt).getCurViewName());

		JREngine linked = EngineManager.createLinkedReportEngine(target, main, name.getInstName(), null);
		linked.getRptSetEngine().runReport(cities, null);
		Communicator c = linked.getCommunicator(cities, target.getReport(cities).getCurViewName());
		c.waitFinished();
		assertEquals("[City list, Customer1, Lima, Customer2, Oslo]", JRSetEngineRunTest.texts(c, 1).toString());
		// an object without a link has no linked report
		assertNull(EngineManager.createLinkedReportEngine(target, main, ((JetRptDBField) fields.get(1)).getInstName(), null));

		// the field as the master of the report Cities as its detail
		name.detailRpt.set(JetRptField.assembleRptName("cities.cls", cities, null));
		JREngine detail = EngineManager.createDetailReportEngine(target, main, name.getInstName(),
				new MasterDetailInfo(name), new java.util.Hashtable());
		detail.getRptSetEngine().runReport(cities, null);
		c = detail.getCommunicator(cities, target.getReport(cities).getCurViewName());
		c.waitFinished();
		assertEquals("[City list, Customer1, Lima, Customer2, Oslo]", JRSetEngineRunTest.texts(c, 1).toString());
	}

	/** A detail report opened for a master row: its banded object keeps the rows joined to the row. */
	@Test
	public void theDetailReportOfAMasterRowShowsOnlyTheRowsJoinedToIt() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("detailjoin", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		String rpt = rs.getCurReportId();
		JetRptReportSet target = ReportFixture.reportSet(catalog);
		String cities = ReportFixture.cities(target);
		// the city of a row is the master of the banded object of the report Cities, joined by CITY
		List fields = ReportFixture.components(rs.getReport(rpt), JetRptDBField.class);
		// The second DB field of the rows is CITY.
		JetRptDBField city = (JetRptDBField) fields.get(1);
		city.detailRpt.set(JetRptField.assembleRptName("cities.cls", cities, null));
		// CITY is both the master's column and the column the detail's rows are joined on.
		city.detailJoin.set("CITY");
		// Only the banded object named here is kept to the joined rows.
		city.detailTargetCompInst.get().addElement(ReportFixture.sectionObject(target).getInstName());
		JRSetEngine engine = engine(catalog, rs, null);
		JRSetEngineRunTest.run(engine);
		JReportEngine main = engine.getSetEngine().getReportViewEngine(rpt, rs.getReport(rpt).getCurViewName());

		JREngine detail = EngineManager.createDetailReportEngine(target, main, city.getInstName(),
				new MasterDetailInfo(city), new java.util.Hashtable());
		// as the viewer opens it for the row of Oslo
		String view = target.getReport(cities).getCurViewName();
		// The detail container is set on the view engine before runReport; its comparer keeps the
		// rows where CITY is Oslo.
		detail.getRptSetEngine().getReportViewEngine(cities, view).setDetailContainer(new JDetailContainer(
				new DbValueComparer("CITY", new DbChar(DbValue.CHAR_DESC, "Oslo"), 0), null, null, null));
		detail.getRptSetEngine().runReport(cities, null);
		Communicator c = detail.getCommunicator(cities, view);
		c.waitFinished();
		assertEquals("[City list, Customer2, Oslo, Customer4, Oslo]", JRSetEngineRunTest.texts(c, 1).toString());
	}

	/**
	 * The fields of a row link to a URL and to a linked report run for each row: the URL takes the
	 * value of the row's column that the link names, and so does the linked report's parameter.
	 */
	@Test
	public void theLinksOfAFieldInARowGiveTheURLInThePDFAndTheLinkedReportTheValueOfTheRow() throws Exception {
		// The catalog's condition is CITY <> @P_City with the default Lima, so the main run keeps
		// the Oslo rows.
		JetUUniverse catalog = ReportFixture.catalog("linkparam", 4, " WHERE CUSTOMERS.CITY <> @P_City");
		JetRptReportSet target = ReportFixture.reportSet(catalog);
		File dir = java.nio.file.Files.createTempDirectory("linkparam").toFile();
		// The target set is written as cities.cls into the folder the main set's path names, so
		// the link finds it as a file.
		new JetCWriter().write(target, new File(dir, "cities.cls").getPath(), "Cities");
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		rs.setPath(dir.getPath() + File.separator);
		List fields = ReportFixture.components(rs.getReport(rs.getCurReportId()), JetRptDBField.class);
		// the name of the row links to the set cities.cls, its P_City taking the row's CITY
		JetRptDBField name = (JetRptDBField) fields.get(0);
		name.getLinkProperty().set("0:" + JetRptField.assembleRptName("cities.cls", target.getCurReportId(), null) + ";");
		// The row's CITY is passed to the linked report's P_City.
		name.getParameterLinks().add(new JetRptParamLink("CITY", "=", "P_City"));
		// the city of the row links to a page of the city
		JetLink url = ((JetRptDBField) fields.get(1)).getLinkProperty();
		url.setLinkType(JetLink.LINK_TYPE_URL);
		// The URL is its prefix followed by the row's CITY.
		url.setURLValue("http://example.com/city?name=", "CITY", "", "");
		// the rows of the cities other than Lima, the parameter's default; each city is linked to
		// the rows of the cities other than its own
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		assertEquals("[Customer list, Customer2, Oslo, Customer4, Oslo]", JRSetEngineRunTest.texts(c, 1).toString());
		// The PDF is read as text, where the Oslo row's link shows as a /URI entry.
		assertTrue(JRSetEngineRunTest.written(ExportEngine.exportToPDFFile(c, new File(dir, "links.pdf").getPath(), null, null))
				.contains("/URI(http://example.com/city?name=Oslo)"));
		JRObjectResult oslo = linkOf(c.getPage(1).getChildren());
		// The linked object holds the index of its linked result. The Oslo row's report runs with
		// P_City set to Oslo and so keeps the Lima rows.
		Communicator linked = c.getLinkedComm(oslo.getLinkComm());
		linked.waitFinished();
		assertEquals("[Customer list, Customer1, Lima, Customer3, Lima]", JRSetEngineRunTest.texts(linked, 1).toString());
	}
}
