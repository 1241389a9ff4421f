/*
 * Exports a report holding one chart to an Excel workbook and inspects the written file. chart()
 * builds a laid-out report whose first page object is a section bound to the first data stream. It
 * then attaches a DSChartPlatform carrying its template, definition, categories East and West,
 * series, data cube and a paper child, and places the section, its first child and the chart on
 * the sheet grid. barChart() fixes a one-value, one-series bar chart on top of it. Each test
 * exports into its own temporary directory and reads back the first file returned; the .xls tests
 * scan the BIFF records through POI, and the .xlsx test reads the chart part out of the zip.
 */
package jet.export.excel.v7x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.record.ChartRecord;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.SeriesRecord;
import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

import chart.ChartDefinition;
import jet.bean.ExcelParameter;
import jet.controls.JetNumber;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSChartPlatformChild;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;
import jet.report.chart.JetChartDefinition;
import jet.report.chart.JetRptChartPaper;
import jet.report.chart.JetRptChartPlatform;

import org.junit.Test;

/**
 * A chart of a columned export goes into the .xls or .xlsx workbook as an Excel chart (V8ExcelChart
 * through the workbook's chart factory), with its series.
 */
public class ColumnedXlsChartTest {
	/**
	 * Sets the RowIndex and ColumnIndex properties of a template; both must exist as JetNumber
	 * properties, or the cast fails.
	 */
	private static void place(JRObjectTemplate template, int row, int column) {
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(row);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(column);
	}

	/** a report holding a bar chart of the sales of two regions */
	private static Communicator barChart() throws Exception {
		List cube = new ArrayList();
		// One entry per value (Amount), each holding a list per series (Sales), each holding one
		// number per category: 1.5 for East and 2 for West.
		cube.add(Arrays.asList(new Object[] {Arrays.asList(new Object[] {Double.valueOf(1.5), Double.valueOf(2)})}));
		return chart("2DBarSideBySide", null, new String[] {"Amount"}, new String[] {"Sales"}, cube);
	}

	/** a report holding a chart of the type over the regions; the cube has a list per value, per series */
	private static Communicator chart(String type, String series, String[] values, String[] serieses, List cube) throws Exception {
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		// The first object of page 1 is taken as the section that will receive the chart.
		DSSection section = (DSSection) report.getPage(1).getObject(0);
		section.setDataStream(report.getDataStream(0));
		ChartDefinition definition = new ChartDefinition("Region", series);
		List valueList = new ArrayList();
		// Each value name becomes one three-string entry of the definition's value list.
		for (String value : values)
			valueList.add(new String[] {"0", value, value});
		definition.addType(type, valueList, false);
		JetRptChartPlatform template = new JetRptChartPlatform();
		template.definition = new JetChartDefinition(template, definition);
		DSChartPlatform chart = new DSChartPlatform();
		chart.setTemplate(template);
		chart.setX(2880);
		chart.setY(4320);
		chart.setWidth(14400);
		chart.setHeight(11520);
		chart.setCategories(new ArrayList(Arrays.asList(new Object[] {"East", "West"})));
		chart.setSerieses(new ArrayList(Arrays.asList(serieses)));
		chart.setDataCube(cube);
		chart.setDataReady(true);
		DSChartPlatformChild paper = new DSChartPlatformChild();
		JetRptChartPaper paperTemplate = new JetRptChartPaper();
		// The paper template is added under the chart template and also set on the paper result,
		// so the template tree and the result tree hold the same paper.
		template.add(paperTemplate);
		paper.setTemplate(paperTemplate);
		paper.setWidth(10000);
		paper.setHeight(8000);
		chart.add(paper);
		// The section and its first child sit at row 1, column 1, and the chart starts on row 2
		// below them.
		place((JRObjectTemplate) section.getTemplate(), 1, 1);
		place((JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate(), 1, 1);
		place(template, 2, 1);
		// the chart box takes 10 rows and 4 columns of the sheet
		((JetNumber) template.getPropertyByName("RowNumber")).setInt(10);
		((JetNumber) template.getPropertyByName("ColumnNumber")).setInt(4);
		// The chart joins the section only after its template has been placed and sized.
		section.add(chart);
		return report;
	}

	/** a bar chart of the report goes into the workbook as an Excel chart */
	@Test
	public void aBarChartBecomesAnExcelChart() throws Exception {
		File dir = Files.createTempDirectory("chart").toFile();
		Communicator report = barChart();
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null);

		// Reads the "Workbook" stream of the OLE2 file, which holds the BIFF record sequence.
		InputStream in = new POIFSFileSystem(new FileInputStream((String) files.get(0))).createDocumentInputStream("Workbook");
		boolean charted = false, series = false;
		for (Object record : RecordFactory.createRecords(in)) {
			// The flags are OR-ed, so one chart record and one series record anywhere in the
			// stream are enough, in any order.
			charted |= record instanceof ChartRecord;
			series |= record instanceof SeriesRecord;
		}
		in.close();
		assertTrue(charted);
		assertTrue(series);
	}

	/** each series of a scatter chart keeps the colour of its own marks, though they share the one default mark */
	@Test
	public void scatterSeriesKeepTheirMarkColours() throws Exception {
		File dir = Files.createTempDirectory("chart").toFile();
		List cube = new ArrayList();
		// Two values (Amount, Quantity) by two series (Tea, Milk) by two categories: Tea gets [1,
		// 2] then [2, 2], and Milk gets [3, 4] then [3, 5].
		for (int v = 0; v < 2; v++)
			cube.add(Arrays.asList(new Object[] {Arrays.asList(new Object[] {Double.valueOf(1 + v), Double.valueOf(2)}),
					Arrays.asList(new Object[] {Double.valueOf(3), Double.valueOf(4 + v)})}));
		Communicator report = chart("2DScatterArray", "Product", new String[] {"Amount", "Quantity"}, new String[] {"Tea", "Milk"}, cube);
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null);

		InputStream in = new POIFSFileSystem(new FileInputStream((String) files.get(0))).createDocumentInputStream("Workbook");
		List colours = new ArrayList();
		for (Object record : RecordFactory.createRecords(in))
			if (record instanceof UnknownRecord && ((UnknownRecord) record).getSid() == 0x1009) // MARKERFORMAT
				colours.add(Integer.valueOf(LittleEndian.getInt(((UnknownRecord) record).serialize(), 8)));
		in.close();
		// More than two marker-format records must be written for the two series.
		assertTrue(colours.toString(), colours.size() > 2);
		// The set has as many members as the list only if no two records carry the same value.
		assertEquals(colours.toString(), colours.size(), new HashSet(colours).size());
	}

	/** in an .xlsx workbook the bar chart is a chart part of the sheet's drawing, with its series */
	@Test
	public void aBarChartBecomesAnXlsxChartPart() throws Exception {
		File dir = Files.createTempDirectory("chart").toFile();
		ExcelParameter para = new ExcelParameter();
		// Turning off the xls format makes the export write an .xlsx zip.
		para.setXlsFormat(false);

		List files = ExportEngine.exportToExcelFile(barChart(), new File(dir, "orders").getPath(), para, null);

		ZipFile zip = new ZipFile((String) files.get(0));
		ZipEntry part = zip.getEntry("xl/charts/chart1_1.xml");
		// A missing part becomes the text "no chart part", so the assertions below fail with that
		// as their message.
		String chart = part == null ? "no chart part" : new String(zip.getInputStream(part).readAllBytes(), "UTF-8");
		zip.close();
		// Every tag becomes '|' and runs of '|' collapse to one, leaving the text in document
		// order: series name, categories, then values, with 2 written as 2.0.
		assertTrue(chart, chart.replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|").contains("|Sales|East|West|1.5|2.0|"));
		// The side-by-side bar type must come out as a column bar chart with clustered grouping.
		assertTrue(chart, chart.contains("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"));
	}
}
