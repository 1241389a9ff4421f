package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.record.ChartRecord;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import chart.ChartDefinition;

import com.lowagie.text.pdf.PdfReader;

import jet.controls.JetObject;
import jet.dataengine.api.expression.OperatorTypes;
import jet.datastream.Communicator;
import jet.datastream.DSCTField;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSDBField;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSMarker;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableRow;
import jet.datastream.DSTextObj;
import jet.export.ExportEngine;
import jet.report.JetLink;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRpt2DGeometryObject;
import jet.report.JetRptArcShape;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGTBox;
import jet.report.JetRptPicture;
import jet.report.JetRptLine;
import jet.report.JetRptSection;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptTextField;
import jet.report.JetRptTextObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.gmap.JetRptGMap;
import jet.report.gmap.JetRptGMarker;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableGroup;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GeometryObjInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.JetFilterExpressionFactory;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.thinviewer.JReportPicture;
import jet.thinviewer.JReportSection;
import jet.thinviewer.JReportViewer;
import jet.thinviewer.ViewerTools;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRndr;
import jet.udos.JHyperLinkRslt;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * The objects of a report beside its banded rows in a run behind the product check: a rich text,
 * a crosstab, a chart and a web map on the rows of the fixture's table, the conditional formats
 * of a field as the run compiles them, and the pictures, lines and boxes of a banded object.
 */
public class JRSetEngineObjectsTest {

	/** Adds the object to the body of the set's current report, before its page end. */
	private static void addToBody(JetRptReportSet rs, JetObject o) {
		// The body's last child is the page end, so inserting at size - 1 keeps it last.
		Vector kids = rs.getReport(rs.getCurReportId()).getRptBody().getChildren();
		ObjectLogicFactory.getBasicComponentLogic().add(rs.getReport(rs.getCurReportId()).getRptBody(), o,
				kids.size() - 1);
		// The naming is rebuilt after each add so the new object is named before a run.
		rs.createNamingSystem();
	}

	/** Runs the set on the catalog; the results of the class on its first page. */
	private static Vector run(JetUUniverse catalog, JetRptReportSet rs, Class type) throws Exception {
		// In logical page mode every result is on page 1.
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		Vector out = new Vector();
		find(c.getPage(1).getChildren(), type, out);
		return out;
	}

	private static void find(Vector children, Class type, Vector out) {
		// A null child list counts as empty.
		for (int i = 0; children != null && i < children.size(); i++) {
			if (type.isInstance(children.get(i)))
				out.add(children.get(i));
			// Depth-first: a container is collected when it matches, and its children are searched
			// as well.
			if (children.get(i) instanceof DSContainer)
				find(((DSContainer) children.get(i)).getChildren(), type, out);
		}
	}

	/**
	 * A text object's runs are laid out into pieces of the result, each showing its own chars of
	 * the run (a run broken at the line end shows each part once) in the run's colour, on no
	 * background (the text gives none, and the colour table starts with the auto colour); the
	 * pieces of a line follow one another.
	 */
	@Test
	public void richTextIsLaidOutInItsRuns() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtext", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptTextObject text = new JetRptTextObject();
		text.setEditable();
		// The colour table's first entry is empty, which is the auto colour, so \cf1 is red. \fs24
		// is 12 points, and \fs40 is 20 points.
		text.rtfProp.set("{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}{\\colortbl;\\red255\\green0\\blue0;}\\f0\\fs24 "
				+ "Plain start {\\b bold words} and {\\i\\cf1 red italic} then {\\fs40 big serif}\\par Second line\\par}");
		addToBody(rs, text);

		Vector objects = run(catalog, rs, DSTextObj.class);
		assertEquals(1, objects.size());
		String all = "";
		Color red = null;
		Vector pieces = ((DSTextObj) objects.get(0)).getChildren();
		for (int i = 0; i < pieces.size(); i++) {
			DSField piece = (DSField) pieces.get(i);
			all += piece.getText();
			// No piece may carry a background.
			assertEquals(piece.getText(), null, piece.getPropertyByName("Background").getObject());
			DSField before = i > 0 ? (DSField) pieces.get(i - 1) : null;
			// Pieces on the same line must not overlap: each starts at or after the end of the one
			// before.
			if (before != null && before.getY() == piece.getY())
				assertTrue(piece.getText() + " at " + piece.getX(), piece.getX() >= before.getX() + before.getWidth());
			// The colour is taken from the last word of the red italic run.
			if (piece.getText().equals("italic"))
				red = (Color) piece.getPropertyByName("Foreground").getObject();
		}
		// The paragraph break adds no text, so "big serif" runs straight into "Second line".
		assertEquals("Plain start bold words and red italic then big serifSecond line", all);
		assertEquals(Color.red, red);
	}

	/** A crosstab of the set's rows by city and name, summing the ids. */
	private static JetRptCTCrossTab crosstab(JetRptReportSet rs) {
		// The sum of ID, titled Ids.
		return crosstab(rs, new CTSumFldInfo("Sum", "ID", "Ids"));
	}

	/** A crosstab of the set's rows by city and name, of the summaries. */
	private static JetRptCTCrossTab crosstab(JetRptReportSet rs, CTSumFldInfo... sums) {
		Vector rows = new Vector();
		// Cities run down the rows and names across the columns.
		rows.add(new CTHdFldInfo("CITY", false));
		Vector cols = new Vector();
		cols.add(new CTHdFldInfo("NAME", true));
		return ObjectLogicFactory.getCrosstabLogic().createCrossTable(
				new CrosstableInfo((JetRptDataSet) rs.getAllDataSet()[0], null, rows, cols, new Vector(Arrays.asList(sums))));
	}

	/** A crosstab of the rows by city and name holds the sum of the ids in its cells and totals. */
	@Test
	public void crosstabCellsHoldTheSums() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objcrosstab", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		addToBody(rs, crosstab(rs));

		Vector cells = run(catalog, rs, DSCTField.class);
		// the cells by their row's and column's titles: the titles in the top row and at x 0
		Map colAt = new HashMap(), rowAt = new HashMap(), sums = new HashMap();
		for (int i = 0; i < cells.size(); i++) {
			Rectangle b = ((DSCTField) cells.get(i)).getUnitBounds();
			// y 0 is the row of column titles and x 0 the column of row titles. The corner cell
			// goes to the columns.
			if (b.y == 0)
				colAt.put(b.x, ((DSCTField) cells.get(i)).getText());
			else if (b.x == 0)
				rowAt.put(b.y, ((DSCTField) cells.get(i)).getText());
		}
		for (int i = 0; i < cells.size(); i++) {
			Rectangle b = ((DSCTField) cells.get(i)).getUnitBounds();
			// Only cells under a column title and beside a row title are sums.
			if (colAt.containsKey(b.x) && rowAt.containsKey(b.y))
				sums.put(rowAt.get(b.y) + "/" + colAt.get(b.x), ((DSCTField) cells.get(i)).getText());
		}
		// Lima holds IDs 1 and 3 and Oslo 2 and 4. So Lima/Customer3 is 3, Lima/Customer2 is
		// empty, and the totals are 4, 6 and 10.
		assertEquals("3.0", sums.get("Lima/Customer3"));
		assertEquals("", sums.get("Lima/Customer2"));
		assertEquals("4.0", sums.get("Lima/Total"));
		assertEquals("6.0", sums.get("Oslo/Total"));
		assertEquals("10.0", sums.get("Total/Total"));
	}

	/**
	 * A percent of the grand total that names the second summary (the Sum of the ids, after their
	 * Count) takes that summary: Lima's ids are 40 percent of all, where its records are 50.
	 */
	@Test
	public void crosstabPercentTakesTheSummaryItNames() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objpercent", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		// Count is summary 0 and Sum is summary 1. The percent's trailing 1 names the Sum.
		addToBody(rs, crosstab(rs, new CTSumFldInfo("Count", "ID", "Records"), new CTSumFldInfo("Sum", "ID", "Ids"),
				new CTSpecialFldInfo("Sum", "ID", "Share", JetRptCTAggSpecialField.AGG, 0, 0, JetRptCTAggSpecialField.PERCENTAGE,
						false, 1)));

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		// Against the total of 10, Customer1's 1 is 10.0, Customer3's 3 is 30.0 and Lima's 4 is
		// 40.0. By Count, Lima's 2 of 4 would give 50.
		String texts = JRSetEngineRunTest.texts(c, 1).toString();
		// Lima's row: the Count, Sum and percent of Customer1, Customer3 and the total
		assertTrue(texts, texts.contains("Lima, Records, Ids, Share, 1, 1.0, 10.0, , , , 1, 3.0, 30.0, , , , 2, 4.0, 40.0, Oslo"));
	}

	/** A crosstab in the header section of the banded object shows its sums above the rows. */
	@Test
	public void crosstabInASectionShowsItsSums() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objsection", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		List headers = ReportFixture.components(ReportFixture.sectionObject(rs), JetRptSectionHeader.class);
		// The crosstab goes into the first section header of the banded object.
		ObjectLogicFactory.getBasicComponentLogic().add((JetRptSectionHeader) headers.get(0), crosstab(rs));
		rs.createNamingSystem();

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		String texts = JRSetEngineRunTest.texts(c, 1).toString();
		// the crosstab's totals row, then the rows
		assertTrue(texts, texts.endsWith("Total, Ids, 1.0, 2.0, 3.0, 4.0, 10.0, Customer1, Lima, Customer2, Oslo, "
				+ "Customer3, Lima, Customer4, Oslo]"));
	}

	/**
	 * A label narrower than its text that wraps it is laid out on more than one line, and the
	 * fields of the rows that fit their text show each row.
	 */
	@Test
	public void wrappedLabelTakesMoreThanOneLine() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objwrap", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		List fields = ReportFixture.components(ReportFixture.sectionObject(rs), JetRptField.class);
		for (int i = 0; i < fields.size(); i++) {
			JetRptField f = (JetRptField) fields.get(i);
			if (f instanceof JetRptDBField) {
				// Database fields fit their text. Every other field, here the label, is 1440 units
				// wide (a quarter inch at 5760 units an inch) and wraps.
				f.autoFit.set(true);
			} else {
				f.width.set(1440);
				f.wordWrap.set(true);
			}
		}

		Vector results = run(catalog, rs, DSField.class);
		String texts = "";
		for (int i = 0; i < results.size(); i++)
			texts += ((DSField) results.get(i)).getText() + ",";
		assertEquals("Customer list,Customer1,Lima,Customer2,Oslo,", texts);
		Rectangle label = ((DSField) results.get(0)).getUnitBounds();
		// Taller than its 1440 width means the label took more than one line.
		assertTrue(label.toString(), label.height > 1440);
	}

	/**
	 * A page holding a rich text (with none of the font table, colour table or size, as RTF
	 * allows) and a crosstab whose cells wrap their text is printed into PostScript, which shows
	 * the text and the crosstab's cells.
	 */
	@Test
	public void pageWithTextAndCrosstabIsPrintedToPostScript() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objprint", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptTextObject text = new JetRptTextObject();
		text.setEditable();
		// No font table, colour table or size, which RTF allows.
		text.rtfProp.set("{\\rtf1\\ansi Printed words\\par}");
		addToBody(rs, text);
		JetRptCTCrossTab ct = crosstab(rs);
		List cells = ReportFixture.components(ct, JetRptField.class);
		for (int i = 0; i < cells.size(); i++)
			((JetRptField) cells.get(i)).wordWrap.set(true);
		addToBody(rs, ct);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		File ps = File.createTempFile("objprint", ".ps");
		ExportEngine.exportToPsFile(c, ps.getPath(), null, null);
		String out = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
		// The PostScript carries texts as hex strings.
		assertTrue(out.contains(GroupedResultTest.hex("Printed words")) && out.contains(GroupedResultTest.hex("Ids")));
	}

	/**
	 * A bar chart of the ids by city is in the result with the cities as categories, and the
	 * viewer's component for it draws its bars.
	 */
	@Test
	public void chartIsDrawnByCategory() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objchart", 4);
		DSChartPlatform result = chart(catalog, "2DBarSideBySide", "ID");
		assertEquals("[Lima, Oslo]", String.valueOf(result.getCategories()));
		BufferedImage img = paint(result);
		// Coloured means a spread of over 40 between the strongest and weakest channel, so white,
		// black and greys never count.
		int coloured = coloured(img, 0, 0, img.getWidth(), img.getHeight());
		assertTrue(coloured + " coloured pixels", coloured > 1000);
	}

	/**
	 * A chart of each further family, of the sum, largest and smallest id by city (Lima 1 and 3,
	 * Oslo 2 and 4), is drawn by the viewer's component in the proportions of its values: the
	 * bench's bars across the rows of the cities, the dial gauges' swept parts, the surface's
	 * heights, the bubbles' places and areas (the largest ids as sizes), the stock lines' high
	 * and low ends, and the 3D pie's slices.
	 */
	@Test
	public void chartFamiliesDrawTheirValues() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objfamilies", 4);
		// Per city: Lima's sum is 4, max 3, min 1; Oslo's sum is 6, max 4, min 2.
		catalog.getDatabase("").addSummary(new JetUSummary("S_Sum", "", "Sum", "ID", "CITY"));
		catalog.getDatabase("").addSummary(new JetUSummary("S_Max", "", "Max", "ID", "CITY"));
		catalog.getDatabase("").addSummary(new JetUSummary("S_Min", "", "Min", "ID", "CITY"));
		// The summaries are parsed before a report uses them.
		catalog.getDatabase("").parseFormulas(true);

		DSChartPlatform bench = chart(catalog, "2DBenchSideBySide", "S_Sum");
		BufferedImage img = paint(bench);
		// The area is read after painting, which loads the platform's properties.
		Rectangle2D a = area(bench);
		// The bench's bars lie across: Lima's sum 4 in the lower half against Oslo's 6 in the
		// upper.
		assertRatio(4.0 / 6, coloured(img, a.getX(), a.getCenterY(), a.getWidth(), a.getHeight() / 2),
				coloured(img, a.getX(), a.getY(), a.getWidth(), a.getHeight() / 2));

		DSChartPlatform gauge = chart(catalog, "2DGaugeDial", "S_Sum");
		img = paint(gauge);
		a = area(gauge);
		// The left half's swept part against the right half's, 4 to 6.
		assertRatio(4.0 / 6, coloured(img, a.getX(), a.getY(), a.getWidth() / 2, a.getHeight()),
				coloured(img, a.getCenterX(), a.getY(), a.getWidth() / 2, a.getHeight()));

		DSChartPlatform surface = chart(catalog, "3DSurface", "S_Sum");
		img = paint(surface);
		a = area(surface);
		// The surface's height at its left edge against its right, 4 to 6.
		assertRatio(4.0 / 6, run(img, a, a.getX() + 2)[0], run(img, a, a.getMaxX() - 2)[0]);

		// the bubbles sit on the left and right edges of the plot area at 1 and 2 of 0 to 4, their
		// areas as 3 to 4
		DSChartPlatform bubble = chart(catalog, "2DBubble", "S_Min", "S_Max");
		img = paint(bubble);
		a = area(bubble);
		// Each run gives a top and a bottom as fractions of the area's height, measured up from
		// its bottom.
		double[] lima = run(img, a, a.getX() + 3);
		double[] oslo = run(img, a, a.getMaxX() - 3);
		assertEquals(1.0 / 4, (lima[0] + lima[1]) / 2, 0.02);
		assertEquals(2.0 / 4, (oslo[0] + oslo[1]) / 2, 0.02);
		// The sizes 3 and 4 are areas, so the heights stand as their square roots: about 0.866.
		assertRatio(Math.sqrt(3.0 / 4), lima[0] - lima[1], oslo[0] - oslo[1]);

		// high 3 and 4, low 1 and 2 on a range of 0 to 4
		DSChartPlatform stock = chart(catalog, "2DHigh_LowStock", "S_Max", "S_Min");
		img = paint(stock);
		a = area(stock);
		// The categories' lines stand at a quarter and at three quarters of the area's width.
		lima = run(img, a, a.getX() + a.getWidth() / 4);
		oslo = run(img, a, a.getX() + a.getWidth() * 3 / 4);
		assertEquals(3.0 / 4, lima[0], 0.02);
		assertEquals(1.0 / 4, lima[1], 0.02);
		assertEquals(4.0 / 4, oslo[0], 0.02);
		assertEquals(2.0 / 4, oslo[1], 0.02);

		DSChartPlatform pie = chart(catalog, "3DPieSideBySide", "S_Sum");
		img = paint(pie);
		a = area(pie);
		// Pixels are counted per colour, so each slice's colour gives that slice's size.
		Map<Integer, Integer> slices = new HashMap<Integer, Integer>();
		for (int x = (int) a.getX(); x < a.getMaxX(); x++)
			for (int y = (int) a.getY(); y < a.getMaxY(); y++)
				if (coloured(img.getRGB(x, y)))
					slices.merge(img.getRGB(x, y), 1, Integer::sum);
		List<Integer> sizes = new ArrayList<Integer>(slices.values());
		Collections.sort(sizes);
		// The two largest colour counts, Lima's slice against Oslo's, should stand 4 to 6.
		assertRatio(4.0 / 6, sizes.get(sizes.size() - 2), sizes.get(sizes.size() - 1));
	}

	/** Runs a report with a chart of the values by city; the chart result of page 1. */
	private static DSChartPlatform chart(JetUUniverse catalog, String type, String... values) throws Exception {
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		chart(rs, type, values);
		Vector charts = run(catalog, rs, DSChartPlatform.class);
		assertEquals(1, charts.size());
		return (DSChartPlatform) charts.get(0);
	}

	/** A chart of the values by city on the set's rows, in the body of the set's report. */
	private static JetRptChartPlatform chart(JetRptReportSet rs, String type, String... values) {
		ChartDefinition def = new ChartDefinition("CITY", null);
		List v = new ArrayList();
		for (String value : values)
			v.add(new String[] { "0", value, value });
		def.addType(type, v, false);
		JetRptChartPlatform chart = new JetRptChartPlatform(def);
		chart.setEditable();
		chart.createChildren();
		// With inheritance off, the chart reads the data set given on the next line.
		chart.dataInherit.set(false);
		chart.dataSet.setObject(rs.getAllDataSet()[0]);
		addToBody(rs, chart);
		return chart;
	}

	/** The chart result painted on white by the viewer's component for it. */
	private static BufferedImage paint(DSChartPlatform result) {
		Rectangle b = result.getBounds();
		BufferedImage img = new BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A white ground, so only the chart's own colours count as coloured.
		g.setColor(Color.white);
		g.fillRect(0, 0, b.width, b.height);
		JRObjectRender view = ViewerTools.createViewObject(result, true);
		view.setProperty(result);
		((Component) view).paint(g);
		g.dispose();
		return img;
	}

	/** The plot area of the chart as its platform lays it out; painting loads its properties first. */
	private static Rectangle2D area(DSChartPlatform result) {
		return result.createChartPlatform().getSimplePaper().getPrimaryLayer().getArea();
	}

	private static boolean coloured(int rgb) {
		Color c = new Color(rgb);
		return Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
				- Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 40;
	}

	private static int coloured(BufferedImage img, double left, double top, double width, double height) {
		int n = 0;
		// Edges are truncated to whole pixels. The loop stops before left + width.
		for (int x = (int) left; x < left + width; x++)
			for (int y = (int) top; y < top + height; y++)
				n += coloured(img.getRGB(x, y)) ? 1 : 0;
		return n;
	}

	/**
	 * The top and bottom of the coloured pixels of column x, as parts of the area's height up from
	 * its bottom.
	 */
	private static double[] run(BufferedImage img, Rectangle2D a, double x) {
		int top = -1, bottom = -1;
		// The scan runs 2 pixels past each edge, so marks lying on the area's border are caught.
		for (int y = (int) a.getY() - 2; y <= a.getMaxY() + 2; y++)
			if (coloured(img.getRGB((int) x, y))) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		assertTrue("coloured pixels at x " + x, top >= 0);
		// 0 is the area's bottom and 1 its top, so the top pixel gives the larger fraction.
		return new double[] { (a.getMaxY() - top) / a.getHeight(), (a.getMaxY() - bottom) / a.getHeight() };
	}

	private static void assertRatio(double want, double got, double of) {
		// The ratio must be within 0.03 of the one wanted.
		assertEquals(got + " of " + of, want, got / of, 0.03);
	}

	/**
	 * The RTF export of a page with a chart writes the fields at their sizes in half points (the
	 * label of 9 points \fs18), the chart as a picture of its size and the pages in the printable
	 * area's margins; asked for no margin, it sets every margin of its pages 0.
	 */
	@Test
	public void rtfWritesTheTextsAtTheirSizesTheChartAndTheMarginsAsked() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objrtf", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		chart(rs, "2DBarSideBySide", "ID");

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		Vector charts = new Vector();
		find(c.getPage(1).getChildren(), DSChartPlatform.class, charts);
		Rectangle b = ((DSChartPlatform) charts.get(0)).getBounds();
		File dir = Files.createTempDirectory("objrtf").toFile();
		RtfParameter para = new RtfParameter();
		String out = JRSetEngineRunTest.written(ExportEngine.exportToRtfFile(c, new File(dir, "with").getPath(), para, null));
		// RTF font sizes are in half points: \fs18 is the label's 9 points.
		assertTrue(out, out.matches("(?s).*\\\\fs18[^ ]* Customer list\\\\par.*"));
		// RTF margins are in twips: 720 is half an inch at each side.
		assertTrue(out, out.contains("\\picw" + b.width + "\\pich" + b.height) && out.contains("\\margl720\\margr720")
				&& out.contains("Customer2"));
		para.setNoMargin(true);
		out = JRSetEngineRunTest.written(ExportEngine.exportToRtfFile(c, new File(dir, "without").getPath(), para, null));
		// Both the document margins and the section (sxn) margins must be 0.
		assertTrue(out, out.contains("\\margl0\\margr0\\margt0\\margb0") && out.contains("\\marglsxn0\\margrsxn0\\margtsxn0\\margbsxn0")
				&& out.contains("Customer2"));
	}

	/**
	 * A picture of noise in the PDF with an image compress ratio of 30 is stored as a JPEG, and the
	 * PDF is smaller than the one of its pixels without compression.
	 */
	@Test
	public void pdfImageCompressionStoresThePictureAsASmallerJpeg() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objcompress", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		File dir = Files.createTempDirectory("compress").toFile();
		BufferedImage noise = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
		java.util.Random random = new java.util.Random(1);
		// The fixed seed makes the same noise on every run. Noise leaves little for lossless
		// compression to gain.
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 80; y++)
				noise.setRGB(x, y, random.nextInt(0xffffff));
		File jpg = new File(dir, "p.jpg");
		ImageIO.write(noise, "jpg", jpg);
		JetRptPicture picture = new JetRptPicture();
		picture.setEditable();
		picture.pictureName.set(jpg.getPath());
		picture.y.setUnitValue(1440);
		addToBody(rs, picture);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		PDFParameter para = new PDFParameter();
		String off = JRSetEngineRunTest.written(ExportEngine.exportToPDFFile(c, new File(dir, "off").getPath(), para, null));
		para.setImageCompressRatio(30);
		String on = JRSetEngineRunTest.written(ExportEngine.exportToPDFFile(c, new File(dir, "on").getPath(), para, null));
		// DCTDecode is the PDF filter for JPEG data. It appears only once a compress ratio is set.
		assertTrue(!off.contains("/DCTDecode") && on.contains("/DCTDecode"));
		assertTrue(on.length() + " against " + off.length(), on.length() < off.length());
	}

	/**
	 * The layout xls of a page with a chart, a picture and a red label holds the chart as the
	 * workbook's chart, the picture and the label's colour.
	 */
	@Test
	public void layoutXlsHoldsTheChartThePictureAndTheColours() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objlayout", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		chart(rs, "2DBarSideBySide", "ID");
		File dir = Files.createTempDirectory("layout").toFile();
		File png = new File(dir, "p.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		JetRptPicture picture = new JetRptPicture();
		picture.setEditable();
		picture.pictureName.set(png.getPath());
		picture.y.setUnitValue(1440);
		addToBody(rs, picture);
		((JetRptField) ReportFixture.components(ReportFixture.sectionObject(rs), JetRptTextField.class).get(0)).fontColor
				.set(Color.red);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		ExcelParameter para = new ExcelParameter();
		para.setExcelLayout(true);
		List files = ExportEngine.exportToExcelFile(c, new File(dir, "l").getPath(), para, null);
		// The chart is looked for among the raw records of the Workbook stream.
		InputStream in = new POIFSFileSystem(new FileInputStream((String) files.get(0))).createDocumentInputStream("Workbook");
		boolean charted = false;
		for (Object record : RecordFactory.createRecords(in))
			charted |= record instanceof ChartRecord;
		in.close();
		assertTrue(charted);
		HSSFWorkbook book = ColumnedExportTest.xls(files);
		// The chart is written as a chart, so the only picture is the one added.
		assertEquals(1, book.getAllPictures().size());
		HSSFCell label = book.getSheetAt(0).getRow(0).getCell((short) 0);
		assertEquals("Customer list", label.getRichStringCellValue().getString());
		assertEquals("255,0,0", ColumnedExportTest.colour(book, book.getFontAt(label.getCellStyle().getFontIndex()).getColor()));
	}

	/**
	 * A web map of the rows with a marker grouped by city: a marker for each city, placed by the
	 * map's geographic file, and the map's picture in an xlsx export.
	 */
	@Test
	public void webMapMarksTheCitiesOfItsFileAndIsExportedAsAPicture() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objmap", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		File dir = Files.createTempDirectory("map").toFile();
		File places = new File(dir, "places.xml");
		// Oslo sits inside a country element and must still be found.
		Files.write(places.toPath(), ("<places><place name=\"Lima\" lat=\"-12.05\" lng=\"-77.04\"/><country name=\"Norway\">"
				+ "<place name=\"Oslo\" lat=\"59.91\" lng=\"10.75\"/></country></places>").getBytes("UTF-8"));
		JetRptGMap map = new JetRptGMap();
		map.setEditable();
		map.dataInherit.set(false);
		map.dataSet.setObject(rs.getAllDataSet()[0]);
		map.geographicData.set(places.getPath());
		map.width.setUnitValue(7200);
		map.height.setUnitValue(4320);
		JetRptGMarker marker = new JetRptGMarker();
		marker.setEditable();
		// Grouping by city gives one marker per city.
		marker.groupBy.set("CITY");
		ObjectLogicFactory.getBasicComponentLogic().add(map, marker);
		addToBody(rs, map);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		Vector markers = new Vector();
		find(c.getPage(1).getChildren(), DSMarker.class, markers);
		List placed = new ArrayList();
		for (int i = 0; i < markers.size(); i++) {
			DSMarker m = (DSMarker) markers.get(i);
			placed.add(m.getGeoname() + " " + m.getLat() + "/" + m.getLng());
		}
		Collections.sort(placed);
		// Sorted, so the markers' order does not matter. The names come back upper-cased.
		assertEquals("[LIMA -12.05/-77.04, OSLO 59.91/10.75]", placed.toString());
		ExcelParameter para = new ExcelParameter();
		para.setXlsFormat(false);
		List files = ExportEngine.exportToExcelFile(c, new File(dir, "m").getPath(), para, null);
		ZipFile zip = new ZipFile((String) files.get(0));
		// The map's picture is stored under xl/media.
		assertTrue(zip.stream().anyMatch(e -> e.getName().startsWith("xl/media/")));
		zip.close();
	}

	/**
	 * A conditional format on a field of the rows (ID > 2 red) colours that field in the rows it
	 * matches in a run: the run compiles it into its copy of the report, whose formulas and class
	 * the data set's query computes.
	 */
	@Test
	public void conditionalFormatOfAFieldColoursTheRowsItMatches() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objformat", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0],
				new DisplayFieldInfo[] { ReportFixture.field("ID", 10, 36000) });
		JetRptReport rpt = rs.getReport(rs.getCurReportId());
		List fields = ReportFixture.components(rpt, JetRptDBField.class);
		JetRptDBField id = null;
		for (int i = 0; i < fields.size(); i++)
			if (((JetRptDBField) fields.get(i)).getFldName().equals("ID"))
				id = (JetRptDBField) fields.get(i);
		JetRptConditionalFormat red = new JetRptConditionalFormat();
		red.foreground.set(Color.red);
		Vector infos = new Vector();
		// The condition is ID > 2, with only the font colour red; the rest comes from the format's
		// defaults.
		infos.add(new ConditionalFormatInfo(JetFilterExpressionToolKit.convertToIExpression(
				JetFilterExpressionFactory.createBinaryConditionExpression(OperatorTypes.MORE_THAN,
						JetFilterExpressionFactory.createReferenceExpression("ID", "ID"),
						JetFilterExpressionFactory.createConstantExpression("2", "2"))), red.getTopBorder(),
				red.getBottomBorder(), red.getLeftBorder(), red.getRightBorder(), red.getFontFace(), red.getFontSize(),
				false, false, false, red.getFontColor(), red.getBgColor()));
		ObjectLogicFactory.getConditionalFormattingLogic().setConditionalFormatting((ConditionalFormatable) id, infos);

		Vector results = run(catalog, rs, DSDBField.class);
		List shown = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			DSDBField f = (DSDBField) results.get(i);
			// the run's copy of the field keeps its name
			if (f.getJetObjInstName().equals(id.getInstName()))
				shown.add(f.getText() + (Color.red.equals(f.getPropertyByName("Foreground").getObject()) ? " red" : ""));
		}
		// Rows 3 and 4 match the condition and only those are red.
		assertEquals("[1, 2, 3 red, 4 red]", shown.toString());
	}

	/**
	 * A hyperlink, a user-defined object of the udo.ini in the lib folder, at its template's
	 * default font: the PDF export holds its link, the HTML and text exports its text, the printed
	 * page its ink where it stands, and the viewer shows it by its render.
	 */
	@Test
	public void hyperlinkIsExportedPrintedAndViewed() throws Exception {
		File dir = Files.createTempDirectory("udo").toFile();
		Files.write(new File(dir, "udo.ini").toPath(), ("[JHyperLink]\nTemplate=jet.udos.JHyperLinkTmpl\n"
				+ "Creator=jet.udos.JHyperLinkCrtr\nResult=jet.udos.JHyperLinkRslt\nRender=jet.udos.JHyperLinkRndr\n").getBytes());
		// libPath is static and shared, so it is restored in finally for the tests that follow.
		String lib = jet.Env.libPath;
		jet.Env.libPath = dir.getPath() + File.separator;
		JetUUniverse catalog = ReportFixture.catalog("objlink", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JHyperLinkTmpl link = new JHyperLinkTmpl();
		link.setUDOName("JHyperLink");
		link.displayValue.set("Go to example");
		link.url.set("http://example.com/sales");
		// beside the label, as wide
		link.x.setUnitValue(18000);
		link.width.setUnitValue(17280);
		addToBody(rs, link);
		Communicator c;
		try {
			// Only the run reads udo.ini; the exports afterwards work from the result.
			c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		} finally {
			jet.Env.libPath = lib;
		}
		Vector links = new Vector();
		find(c.getPage(1).getChildren(), JHyperLinkRslt.class, links);
		JHyperLinkRslt r = (JHyperLinkRslt) links.get(0);
		assertTrue(JRSetEngineRunTest.written(ExportEngine.exportToPDFFile(c, new File(dir, "l.pdf").getPath(), null, null))
				.contains("/URI(http://example.com/sales)"));
		assertTrue(JRSetEngineRunTest.written(ExportEngine.exportToHtmlFile(c, new File(dir, "l.html").getPath(), null, null))
				.contains("Go to example"));
		assertTrue(JRSetEngineRunTest.written(ExportEngine.exportToTextFile(c, new File(dir, "l.txt").getPath(), null, null))
				.contains("Go to example"));
		// the link's blue, the only blue of the page
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A BufferedImage's graphics draws in white by default, so the page starts white.
		g.fillRect(0, 0, 612, 792);
		// A default PageFormat is a Letter page, 612 by 792 points, matching the image at 72 dpi.
		c.getPage(1).print(g, new PageFormat(), 0);
		assertTrue(pixels(img, Color.blue) + " blue pixels", pixels(img, Color.blue) > 20);
		// no background behind the link's right end (3.125 to 6.125 inches from the left)
		assertEquals(Color.white.getRGB(), img.getRGB(425, 5));
		assertTrue(ViewerTools.createViewObject(r, true) instanceof JHyperLinkRndr);
	}

	/** The first panel of the class in the set's banded object. */
	private static JetRptSection panel(JetRptReportSet rs, Class type) {
		return (JetRptSection) ReportFixture.components(ReportFixture.sectionObject(rs), type).get(0);
	}

	/** Page 1 of the result printed at 72 dpi, and as the viewer shows it in a window. */
	private static BufferedImage[] printedAndViewed(Communicator c) throws Exception {
		// A Letter page at 72 dpi, filled white by the default colour.
		BufferedImage printed = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = printed.createGraphics();
		g.fillRect(0, 0, 612, 792);
		c.getPage(1).print(g, new PageFormat(), 0);
		Frame frame = new Frame();
		try {
			JReportViewer viewer = new JReportViewer(c);
			viewer.setUsingThread(false);
			frame.add(viewer);
			frame.setSize(800, 600);
			frame.setVisible(true);
			viewer.firstPage();
			BufferedImage viewed = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics v = viewed.getGraphics();
			// The clip covers the whole image, so the viewer paints all of it.
			v.setClip(0, 0, viewed.getWidth(), viewed.getHeight());
			viewer.paint(v);
			return new BufferedImage[] { printed, viewed };
		} finally {
			frame.dispose();
		}
	}

	private static int pixels(BufferedImage img, Color color) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}

	/**
	 * A blue line across the foot of the detail and a box around the label in the header, made by
	 * the design logic on their panels (in pixels), stand where they are attached on the pages: the
	 * PDF strokes them, on page 2 as well as page 1, and the printed page and the viewer draw the
	 * lines in their colour.
	 */
	@Test
	public void lineAndBoxOfABandedObjectArePlacedAndDrawn() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objshapes", 50);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		lineAndBox(rs, 500);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		Vector shapes = new Vector();
		find(c.getPage(1).getChildren(), DSShape.class, shapes);
		// the first row's line under the header, the box
		assertEquals("[java.awt.Rectangle[x=0,y=44,width=500,height=1], java.awt.Rectangle[x=0,y=0,width=150,height=23]]",
				"[" + ((DSShape) shapes.get(0)).getBounds() + ", " + ((DSShape) shapes.lastElement()).getBounds() + "]");
		String pdf = (String) ExportEngine.exportToPDFFile(c, File.createTempFile("objshapes", ".pdf").getPath(), null, null).get(0);
		PdfReader reader = new PdfReader(pdf);
		String page = new String(reader.getPageContent(1), "ISO-8859-1");
		// " re\nS" strokes a rectangle and " l\nS" strokes a line.
		assertTrue(page.contains(" re\nS") && page.contains(" l\nS"));
		// each line of page 2 in the page, from the left margin (PDF's Y goes up from the bottom)
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\n36 ([\\d.]+) m\n411 \\1 l\nS")
				.matcher(new String(reader.getPageContent(2), "ISO-8859-1"));
		int lines = 0;
		for (; m.find(); lines++)
			assertTrue(m.group(), Float.parseFloat(m.group(1)) > 36 && Float.parseFloat(m.group(1)) < 806);
		assertTrue(lines + " lines on page 2", lines > 0);
		BufferedImage[] images = printedAndViewed(c);
		assertTrue(pixels(images[0], Color.blue) + " blue pixels printed", pixels(images[0], Color.blue) >= 3750);
		assertTrue(pixels(images[1], Color.blue) + " blue pixels viewed", pixels(images[1], Color.blue) >= 5000);
	}

	/**
	 * A box whose border style is 0 (none), in a red border colour, is drawn with no outline in the
	 * viewer, as on the printed page.
	 */
	@Test
	public void boxWithoutABorderIsViewedWithoutAnOutline() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objnoborder", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		lineAndBox(rs, 500);
		JetRptGTBox box = (JetRptGTBox) ReportFixture.components(ReportFixture.sectionObject(rs), JetRptGTBox.class).get(0);
		// Style 0 is no border. The red colour must then draw nothing.
		box.borderStyle.set(new Integer(0));
		box.borderColor.set(Color.red);

		BufferedImage[] images = printedAndViewed(JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true));
		// No red anywhere, whether printed or viewed.
		assertEquals(0, pixels(images[0], Color.red));
		assertEquals(0, pixels(images[1], Color.red));
	}

	/** A label with red borders on its four sides shows them printed and in the viewer. */
	@Test
	public void labelBordersArePrintedAndViewed() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objborders", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptField label = (JetRptField) ReportFixture.components(ReportFixture.sectionObject(rs), JetRptTextField.class).get(0);
		// 1 on each side turns that side's border on.
		label.top.set(new Integer(1));
		label.bottom.set(new Integer(1));
		label.left.set(new Integer(1));
		label.right.set(new Integer(1));
		label.borderColor.set(Color.red);

		BufferedImage[] images = printedAndViewed(JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true));
		assertTrue(pixels(images[0], Color.red) + " red pixels printed", pixels(images[0], Color.red) > 0);
		assertTrue(pixels(images[1], Color.red) + " red pixels viewed", pixels(images[1], Color.red) > 0);
	}

	/**
	 * A box and a quarter arc from the header into the detail, 46 pixels high (34.5 at 72 dpi),
	 * are printed as the viewer shows them: the box's red outline on its four sides, three quarters
	 * of the viewer's length, and the arc's green pie wedge, nine sixteenths of the viewer's area.
	 */
	@Test
	public void boxAndArcArePrintedAsViewed() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objprinted", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		for (int x = 0; x <= 300; x += 300) {
			// 4 makes a box, as in lineAndBox. The other shape is handled as an arc below.
			GeometryObjInfo info = new GeometryObjInfo(x == 0 ? 4 : 3);
			info.appendAttachPos(panel(rs, JetRptSectionHeader.class), x, 0);
			// From (x, 0) in the header to (x + 150, 22) in the detail: 150 by 46 pixels across
			// both panels.
			info.appendAttachPos(panel(rs, JetRptDetailPanel.class), x + 150, 22);
			JetRptGTBox shape = (JetRptGTBox) ObjectLogicFactory.getSimpleComponentLogic().createGeometryObject(info);
			if (shape instanceof JetRptArcShape) {
				shape.backColor.set(Color.green);
				((JetRptArcShape) shape).arcAngle.set(90);
			} else
				shape.borderColor.set(Color.red);
			ObjectLogicFactory.getBasicComponentLogic().add(ReportFixture.sectionObject(rs), shape);
		}
		rs.createNamingSystem();

		BufferedImage[] images = printedAndViewed(JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true));
		int[] red = { pixels(images[0], Color.red), pixels(images[1], Color.red) };
		int[] green = { pixels(images[0], Color.green), pixels(images[1], Color.green) };
		// At 72 against 96 dpi, lengths print at 3/4 and areas at 9/16 of the viewed size, with 10
		// and 20 percent slack.
		assertTrue(Arrays.toString(red) + " red pixels printed and viewed", red[0] * 4 > red[1] * 3 * 0.9);
		assertTrue(Arrays.toString(green) + " green pixels printed and viewed", green[0] * 16 > green[1] * 9 * 0.8);
	}

	/**
	 * Adds to the set's banded object a blue line of the length (in pixels) across the foot of the
	 * detail and a box around the label in the header, made by the design logic on their panels.
	 */
	private static void lineAndBox(JetRptReportSet rs, int length) {
		JetRptSection[] panels = { panel(rs, JetRptDetailPanel.class), panel(rs, JetRptSectionHeader.class) };
		// The line runs along y 20 of the detail and the box from (0, 0) to (150, 23) of the
		// header.
		int[][] ends = { { 0, 20, length, 20 }, { 0, 0, 150, 23 } };
		for (int i = 0; i < 2; i++) {
			// 5 makes the line and 4 the box.
			GeometryObjInfo info = new GeometryObjInfo(i == 0 ? 5 : 4);
			info.appendAttachPos(panels[i], ends[i][0], ends[i][1]);
			info.appendAttachPos(panels[i], ends[i][2], ends[i][3]);
			JetRpt2DGeometryObject shape = ObjectLogicFactory.getSimpleComponentLogic().createGeometryObject(info);
			if (shape instanceof JetRptLine)
				((JetRptLine) shape).lineColor.set(Color.blue);
			ObjectLogicFactory.getBasicComponentLogic().add(ReportFixture.sectionObject(rs), shape);
		}
		rs.createNamingSystem();
	}

	/**
	 * The line and box of a banded object laid out across the page (the header and the row side by
	 * side) stand where they are attached, and the PDF strokes each of them once.
	 */
	@Test
	public void lineAndBoxOfAHorizontalBandedObjectArePlacedAndStrokedOnce() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objhshapes", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptSectionObject so = ReportFixture.sectionObject(rs);
		so.horizontal.set(true);
		so.width.setUnitValue(40000);
		so.height.setUnitValue(20000);
		for (Object o : ReportFixture.components(so, JetRptSection.class))
			((JetRptSection) o).width.setUnitValue(o instanceof JetRptDetailPanel || o instanceof JetRptSectionHeader ? 10000 : 0);
		for (Object o : ReportFixture.components(so, JetRptField.class)) {
			((JetRptField) o).x.setUnitValue(((JetRptField) o).x.getUnit() / 3);
			((JetRptField) o).width.setUnitValue(4000);
		}
		lineAndBox(rs, 100);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		Vector shapes = new Vector();
		find(c.getPage(1).getChildren(), DSShape.class, shapes);
		// the line in the row, right of the header (10000 wide, 167 pixels), the box in the header
		assertEquals("[java.awt.Rectangle[x=167,y=20,width=100,height=1], java.awt.Rectangle[x=0,y=0,width=150,height=23]]",
				"[" + ((DSShape) shapes.get(0)).getBounds() + ", " + ((DSShape) shapes.lastElement()).getBounds() + "]");
		String pdf = (String) ExportEngine.exportToPDFFile(c, File.createTempFile("objhshapes", ".pdf").getPath(), null, null).get(0);
		String page = new String(new PdfReader(pdf).getPageContent(1), "ISO-8859-1");
		// Each kind of stroke must occur exactly once on the page.
		assertEquals(1, page.split(" re\nS").length - 1);
		assertEquals(1, page.split(" l\nS").length - 1);
	}

	/**
	 * The row of a banded object laid out across the page, wider than the object, is split
	 * sideways: the piece on the next page is as wide as what is left of the row and has no
	 * vertical offset, so its fields stay on the row's line when painted.
	 */
	@Test
	public void rowOfAHorizontalBandedObjectGoesOnWithWhatIsLeftOfIt() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objhsplit", 1);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptSectionObject so = ReportFixture.sectionObject(rs);
		so.horizontal.set(true);
		so.width.setUnitValue(40000);
		so.height.setUnitValue(20000);
		for (Object o : ReportFixture.components(so, JetRptSection.class))
			((JetRptSection) o).width.setUnitValue(o instanceof JetRptDetailPanel ? 60000 : o instanceof JetRptSectionHeader ? 10000 : 0);
		for (Object o : ReportFixture.components(so, JetRptField.class))
			((JetRptField) o).width.setUnitValue(4000);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		// the header on page 1; the row's first 40000 on page 2, the 20000 left on page 3
		String pieces = "";
		for (int p = 2; p <= 3; p++) {
			Vector sections = new Vector();
			find(c.getPage(p).getChildren(), DSSection.class, sections);
			for (Object s : sections)
				if (((DSSection) s).getTemplate() instanceof JetRptDetailPanel)
					pieces += ((DSSection) s).getUnitBounds().width + " " + ((DSSection) s).getStartYPos() + "; ";
		}
		assertEquals("40000 0; 20000 0; ", pieces);
	}

	/**
	 * A picture beside the label, linked by the path of a red image file, is drawn on the printed
	 * page and in the viewer.
	 */
	@Test
	public void pictureIsPrintedAndViewed() throws Exception {
		File png = File.createTempFile("objpicture", ".png");
		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 40, 20);
		ImageIO.write(red, "png", png);
		JetUUniverse catalog = ReportFixture.catalog("objpicture", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptPicture picture = new JetRptPicture();
		picture.setEditable();
		picture.pictureName.set(png.getPath());
		picture.x.setUnitValue(20000);
		// 2400 by 1200 units is 40 by 20 pixels, the image's own size.
		picture.width.setUnitValue(2400);
		picture.height.setUnitValue(1200);
		ObjectLogicFactory.getBasicComponentLogic().add(panel(rs, JetRptSectionHeader.class), picture);
		rs.createNamingSystem();

		BufferedImage[] images = printedAndViewed(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true));
		// 40 by 20 pixels, 30 by 15 at 72 dpi
		assertTrue(pixels(images[0], Color.red) + " red pixels printed", pixels(images[0], Color.red) >= 400);
		assertTrue(pixels(images[1], Color.red) + " red pixels viewed", pixels(images[1], Color.red) >= 700);
	}

	/** A label of a paragraph in the flow that goes on in the next page is shown there, once. */
	@Test(timeout = 60000)
	public void labelOfAParagraphGoingOnInTheNextPageIsShownOnce() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objparalabel", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptParagraph p = ObjectLogicFactory.getParagraphLogic().createParagraphObject();
		ObjectLogicFactory.getParagraphLogic().insertText(p, 0, "Top");
		p.width.setUnitValue(40000);
		p.position.set(new Integer(0));
		JetRptTextField label = new JetRptTextField();
		label.setEditable();
		label.text.set("Tall");
		label.width.setUnitValue(4000);
		// 63000 units is almost 11 inches, more than a page holds, so the paragraph goes on to the
		// next page.
		label.height.setUnitValue(63000);
		label.position.set(new Integer(0));
		ObjectLogicFactory.getBasicComponentLogic().add(p, label);
		addToBody(rs, p);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		Vector all = new Vector();
		for (int i = 1; i <= c.getPageNum(); i++)
			all.addAll(JRSetEngineRunTest.texts(c, i));
		// Exactly once across all pages: neither lost nor repeated where the paragraph continues.
		assertEquals(all.toString(), 1, Collections.frequency(all, "Tall"));
	}

	/** The viewer's components of the class under the container, at any depth. */
	private static void views(Container c, Class type, List out) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				out.add(k);
			if (k instanceof Container)
				views((Container) k, type, out);
		}
	}

	/** The viewer of the result's page 1 in a shown window. */
	private static JReportViewer shown(Frame frame, Communicator c) throws Exception {
		JReportViewer viewer = new JReportViewer(c);
		viewer.setUsingThread(false);
		frame.add(viewer);
		frame.setSize(800, 600);
		frame.setVisible(true);
		viewer.firstPage();
		return viewer;
	}

	/**
	 * A click on the picture of a row, linked to a URL of the row's name, has the viewer's browser
	 * open that URL.
	 */
	@Test
	public void aClickOnAPictureFollowsItsLink() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objpiclink", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptPicture picture = new JetRptPicture();
		picture.x.setUnitValue(36000);
		picture.width.setUnitValue(1440);
		picture.height.setUnitValue(1440);
		ObjectLogicFactory.getBasicComponentLogic().add(panel(rs, JetRptDetailPanel.class), picture);
		rs.createNamingSystem();
		picture.getLinkProperty().setLinkType(JetLink.LINK_TYPE_URL);
		picture.getLinkProperty().setURLValue("http://example.com/pic?name=", "NAME", "", "");
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		File dir = Files.createTempDirectory("objpiclink").toFile();
		File browser = new File(dir, "browser.sh");
		File asked = new File(dir, "asked.txt");
		// The browser is a shell script that writes the URL it is given to asked.txt, so this
		// needs /bin/sh.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + asked.getPath() + "\n").getBytes());
		browser.setExecutable(true);
		Frame frame = new Frame();
		try {
			JReportViewer viewer = shown(frame, c);
			viewer.setBrowserPath(browser.getPath());
			List pictures = new ArrayList();
			views(viewer, JReportPicture.class, pictures);
			Component first = (Component) pictures.get(0);
			// One click at (5, 5), inside the picture's 24-pixel square.
			first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			assertEquals("http://example.com/pic?name=Customer1",
					asked.exists() ? new String(Files.readAllBytes(asked.toPath())).trim() : "");
		} finally {
			frame.dispose();
		}
	}

	/** The viewer's rows of the banded object (detail sections), from the top down. */
	private static List rowViews(JReportViewer viewer) {
		List sections = new ArrayList();
		views(viewer, JReportSection.class, sections);
		List<Component> rows = new ArrayList<Component>();
		for (int i = 0; i < sections.size(); i++)
			if (((DSSection) ((JReportSection) sections.get(i)).getProperties()).getObjectType() == 519)
				rows.add((Component) sections.get(i));
		// Sorted by y, so the order is top to bottom whatever the component order.
		rows.sort((a, b) -> a.getY() - b.getY());
		return rows;
	}

	/** The names the rows of the banded object show, from the top of the viewer down. */
	private static String shownRows(JReportViewer viewer) {
		List rows = rowViews(viewer);
		List names = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
			names.add(((DSField) ((DSSection) ((JReportSection) rows.get(i)).getProperties()).getChildren().get(0)).getText());
		return names.toString();
	}

	/**
	 * A right press on a name in the banded object, where this platform gives its popup trigger,
	 * opens the column's sort menu; sorting descending from it shows the rows from the last name
	 * to the first.
	 */
	@Test
	public void theSortMenuOfABandedColumnShowsTheRowsInTheirNewOrder() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objsort", 5);
		Communicator c = JRSetEngineRunTest.run(catalog, ReportFixture.reportSet(catalog), JetRptReport.LOGIC_PAGE,
				null, null, true);
		Frame frame = new Frame();
		try {
			JReportViewer viewer = shown(frame, c);
			assertEquals("[Customer1, Customer2, Customer3, Customer4, Customer5]", shownRows(viewer));
			Component name = ((Container) rowViews(viewer).get(0)).getComponent(0);
			// The press is flagged as the popup trigger, with button 3.
			name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1,
					true, MouseEvent.BUTTON3));
			// the menu's second item, descending
			Robot robot = new Robot();
			// Real key events go to the open menu, with waitForIdle after each so the next key
			// finds it ready.
			int[] keys = { KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER };
			for (int i = 0; i < keys.length; i++) {
				robot.keyPress(keys[i]);
				robot.keyRelease(keys[i]);
				robot.waitForIdle();
			}
			String want = "[Customer5, Customer4, Customer3, Customer2, Customer1]";
			// The rows are re-sorted after the menu closes, so this polls up to 5 seconds.
			for (int i = 0; i < 50 && !shownRows(viewer).equals(want); i++)
				Thread.sleep(100);
			assertEquals(want, shownRows(viewer));
		} finally {
			frame.dispose();
		}
	}

	/** A table object whose detail row shows ID, NAME and CITY of each row, in its body. */
	private static JetRptNewTable table(JetRptReportSet rs) {
		Vector kids = new Vector();
		kids.add(rows(0));
		return table(rs, kids);
	}

	/** A detail row showing ID, NAME and CITY in the columns from first on. */
	private static DetailInfo rows(int first) {
		Vector detail = new Vector();
		String[] columns = { "ID", "NAME", "CITY" };
		for (int i = 0; i < columns.length; i++)
			detail.add(cell(columns[i], 10, first + i));
		// The row is 12960 wide, three cells of 4320, and 1440 high.
		return new DetailInfo(detail, 12960, 1440, false, false, false);
	}

	/** A table cell's field of the type (10 column, 37 group name) in the column of the index. */
	private static DisplayFieldInfo cell(String column, int type, int index) {
		DisplayFieldInfo f = new DisplayFieldInfo(null, column, column, null, 4320, 1440, 0, 0);
		f.setFieldType(type);
		f.setShowSummaryColumn(1);
		f.setRefClmIndex(index);
		return f;
	}

	/** A table object of the rows and groups, in the body. */
	private static JetRptNewTable table(JetRptReportSet rs, Vector kids) {
		JetRptNewTable table = ObjectLogicFactory.getTableLogic()
				.createTable(new TableInfo((JetRptDataSet) rs.getAllDataSet()[0], null, kids, false));
		addToBody(rs, table);
		return table;
	}

	/** The rows of the table on the pages of the run, each as the texts of its cells. */
	private static List tableRows(Communicator c) throws Exception {
		List rows = new ArrayList();
		// Rows are collected from every page, in page order.
		for (int p = 1; p <= c.getNumberOfPages(); p++) {
			Vector found = new Vector();
			find(c.getPage(p).getChildren(), DSTableRow.class, found);
			for (int i = 0; i < found.size(); i++) {
				Vector texts = new Vector();
				JRSetEngineRunTest.collect(((DSTableRow) found.get(i)).getChildren(), texts);
				rows.add(texts.toString());
			}
		}
		return rows;
	}

	/** The cells of a table's row stand side by side, each where the column before it ends. */
	@Test
	public void tableCellsStandInTheirColumns() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtable", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		table(rs);

		Vector rows = run(catalog, rs, DSTableRow.class);
		Vector cells = ((DSTableRow) rows.get(0)).getChildren();
		assertEquals(3, cells.size());
		for (int i = 1; i < cells.size(); i++) {
			Rectangle before = ((DSTableCell) cells.get(i - 1)).getUnitBounds();
			// Each cell starts exactly where the previous one ends.
			assertEquals(before.x + before.width, ((DSTableCell) cells.get(i)).getUnitBounds().x);
		}
	}

	/** A table grouped by city shows each city's rows together, under a group header showing the city. */
	@Test
	public void groupedTableShowsEachGroupsRows() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablegroup", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		ObjectLogicFactory.getTableLogic().addGroup(table(rs), "CITY", "CITY", false);

		// each group's header, its rows and its (empty) footer
		assertEquals("[[Lima], [1, Customer1, Lima], [3, Customer3, Lima], [], "
				+ "[Oslo], [2, Customer2, Oslo], [4, Customer4, Oslo], []]",
				tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true)).toString());
	}

	/** A table group given its group name field and no header gets a header showing the name. */
	@Test
	public void tableGroupWithoutAHeaderGetsOneShowingItsName() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablegroupname", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		GroupInfo group = new GroupInfo("CITY", "CITY", 0);
		// Only the group name field is given; the header showing it is created by the table.
		group.setGroupFieldInfo(cell("CITY", 37, 0));
		group.addChild(rows(1));
		Vector kids = new Vector();
		kids.add(group);
		table(rs, kids);

		assertEquals("[[Lima], [1, Customer1, Lima], [3, Customer3, Lima], [Oslo], [2, Customer2, Oslo], [4, Customer4, Oslo]]",
				tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true)).toString());
	}

	/**
	 * A table grouped by city, then by name, formatted with the info read back from it, as its
	 * format action does: the name group is indented past the city group's name.
	 */
	@Test
	public void nestedTableGroupFormattedWithItsInfoIsIndented() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablenested", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		GroupInfo city = new GroupInfo("CITY", "CITY", 0);
		city.setGroupFieldInfo(cell("CITY", 37, 0));
		GroupInfo name = new GroupInfo("NAME", "NAME", 0);
		name.setGroupFieldInfo(cell("NAME", 37, 1));
		name.addChild(rows(2));
		city.addChild(name);
		Vector kids = new Vector();
		kids.add(city);
		JetRptNewTable table = table(rs, kids);

		TableLogic logic = ObjectLogicFactory.getTableLogic();
		TableInfo info = logic.getTableInfo(table);
		logic.format(table, info);
		Hashtable props = logic.getIndentSize(table, info);
		JetRptTableGroup inner = (JetRptTableGroup) table.getGroupPanels().get(1);
		assertEquals("6000", props.get(inner.nameToProperty("IndentX")));
	}

	/**
	 * A table grouped by city, then by name, its group columns hidden, formatted with the info read
	 * back from it: it keeps both groups, each showing its name in its header.
	 */
	@Test
	public void nestedTableGroupWithoutGroupColumnsFormatsWithItsInfo() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablenestedhidden", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		GroupInfo city = new GroupInfo("CITY", "CITY", 0);
		city.setGroupFieldInfo(cell("CITY", 37, 0));
		city.setCreateGroupColumn(false);
		GroupInfo name = new GroupInfo("NAME", "NAME", 0);
		name.setGroupFieldInfo(cell("NAME", 37, 1));
		name.setCreateGroupColumn(false);
		name.addChild(rows(2));
		city.addChild(name);
		Vector kids = new Vector();
		kids.add(city);
		JetRptNewTable table = table(rs, kids);

		TableLogic logic = ObjectLogicFactory.getTableLogic();
		logic.format(table, logic.getTableInfo(table));
		// With the group columns hidden, the names show only in the group headers: city, then
		// name.
		assertEquals("[[Lima], [Customer1], [1, Customer1, Lima], [Oslo], [Customer2], [2, Customer2, Oslo]]",
				tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true)).toString());
	}

	/**
	 * A table grouped by city, under a header, whose group name field was deleted, formatted with
	 * the info read back from it: it keeps the group, its rows still grouped by city.
	 */
	@Test
	public void tableGroupWithoutItsNameFieldFormatsWithItsInfo() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablenoname", 4);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		GroupInfo group = new GroupInfo("CITY", "CITY", 0);
		group.setGroupFieldInfo(cell("CITY", 37, 0));
		group.addChild(rows(1));
		Vector kids = new Vector();
		kids.add(group);
		TableInfo created = new TableInfo((JetRptDataSet) rs.getAllDataSet()[0], null, kids, false);
		Vector labels = new Vector();
		labels.add(cell("ID", 9, 1));
		created.addHeaderInfo(new HeaderInfo(labels, 12960, 1440));
		TableLogic logic = ObjectLogicFactory.getTableLogic();
		JetRptNewTable table = logic.createTable(created);
		addToBody(rs, table);
		JetRptParaReplaceElement name = (JetRptParaReplaceElement) logic
				.getGroupName((JetRptTableGroup) table.getGroupPanels().get(0)).getParent();
		ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement((JetRptParagraph) name.getParent(), name);

		logic.format(table, logic.getTableInfo(table));
		// The header row shows the labels CITY and ID. The group headers are empty once the name
		// is deleted, yet the rows stay grouped.
		assertEquals("[[CITY, ID], [], [1, Customer1, Lima], [3, Customer3, Lima], [], [2, Customer2, Oslo], [4, Customer4, Oslo]]",
				tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true)).toString());
	}

	/** A table with no rows whose SuppressEmpty is set shows nothing, not even its empty row. */
	@Test
	public void emptyTableWithSuppressEmptyShowsNoRow() throws Exception {
		// The catalog's IDs are 1 and 2, so the condition matches no row.
		JetUUniverse catalog = ReportFixture.catalog("objtableempty", 2, " WHERE CUSTOMERS.ID > 100");
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		table(rs).suppressEmpty.set(true);

		assertEquals("[]", tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true))
				.toString());
	}

	/** A banded object and a table sorted on ID descending show their rows in that order. */
	@Test
	public void sortedRowsComeInTheOrderOfTheSort() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objsorted", 3);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		// sortBy and sortOrder are parallel lists: ID is sorted descending.
		ReportFixture.sectionObject(rs).sortBy.add("ID");
		ReportFixture.sectionObject(rs).sortOrder.add("DESCENDING");
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		assertEquals("[Customer list, Customer3, Lima, Customer2, Oslo, Customer1, Lima]",
				JRSetEngineRunTest.texts(c, 1).toString());

		rs = ReportFixture.reportSet(catalog);
		JetRptNewTable table = table(rs);
		table.sortBy.add("ID");
		table.sortOrder.add("DESCENDING");
		assertEquals("[[3, Customer3, Lima], [2, Customer2, Oslo], [1, Customer1, Lima]]",
				tableRows(JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true)).toString());
	}

	/** A table longer than a paper page shows each of its rows once over the pages. */
	@Test
	public void longTableShowsAllItsRowsOverThePages() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("objtablelong", 200);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		table(rs);

		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		List rows = tableRows(c);
		// All 200 rows appear, each once, with the first row on top.
		assertEquals(200, rows.size());
		assertEquals("[1, Customer1, Lima]", rows.get(0));
	}
}
