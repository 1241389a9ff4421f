/*
 * Drives the xlsx implementation through the generic factory API rather than its own classes. One
 * test fills a sheet with an in-workbook hyperlink and a formula, writes the workbook to memory,
 * and pulls single zip entries back out to search them. The other asks the chart factory which
 * chart types it will build.
 */
package jet.export.excel.imp.xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.FormulaCell;
import jet.export.excel.api.LabelCell;
import jet.export.excel.api.chart.ChartFactory;

import org.junit.Test;

public class XlsxFactoryTest {

	/**
	 * Scans the zip from the start for the entry with the given name and returns its UTF-8 text,
	 * or null when no entry matches. Each call re-reads the byte array from the beginning.
	 */
	private static String entry(byte[] zip, String name) throws Exception {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			if (e.getName().equals(name))
				return new String(in.readAllBytes(), "UTF-8");
		}
		return null;
	}

	// the columned export's xlsx path: a sheet with a formula and a jump-to link inside the workbook
	@Test
	public void sheetWithFormulaAndPlaceLinkIsWritten() throws Exception {
		ExcelFactory factory = ExcelFactory.createXlsxFactory(System.getProperty("java.io.tmpdir"), null);
		ExcelWorkBook book = factory.getWorkBook();
		ExcelWorkSheet sheet = factory.createSheet("Sales");
		LabelCell label = factory.createLabelCell(0, 0);
		label.setValue("Go");
		// The target is a place inside the workbook (a quoted sheet name and row 3), so the sheet
		// XML should carry it as a location attribute.
		label.setHyperLink(factory.createHyperLink("'Sales'!3:3", null, 8));
		sheet.addCell(label);
		FormulaCell sum = factory.createFormulaCell(1, 1, "SUM(A1:A1)");
		sheet.addCell(sum);
		book.addSheet(sheet);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		book.free();
		String xml = entry(out.toByteArray(), "xl/worksheets/sheet1.xml");
		assertNotNull(xml);
		// The XML is passed as the failure message, so a failing check shows the whole part.
		assertTrue(xml, xml.contains("location=\"'Sales'!3:3\""));
		assertTrue(xml, xml.contains("SUM(A1:A1)"));
		assertTrue(entry(out.toByteArray(), "xl/workbook.xml").contains("name=\"Sales\""));
	}

	// an xlsx chart is made of bars, lines, areas or a pie alone; a chart of another type goes on
	// the sheet as its picture
	@Test
	public void chartFactoryMakesChartsOfTheTypesItWrites() {
		ChartFactory charts = ExcelFactory.createXlsxFactory(null, null).getChartFactory();
		assertNotNull(charts.createSingleChart(charts.createLineType()));
		// Types the xlsx charts cannot draw come back as null: radar as a single chart, and a 3D
		// pie in a combo.
		assertNull(charts.createSingleChart(charts.createRadarType()));
		assertNull(charts.createComboChart(charts.createPie3DType(), true));
		assertEquals(255, charts.getMaxSeriesNum());
	}
}
