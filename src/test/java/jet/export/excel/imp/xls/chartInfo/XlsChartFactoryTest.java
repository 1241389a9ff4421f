/*
 * Tests the xls chart support. A bar chart with two series is attached to a sheet, and the written
 * workbook must still parse with POI and contain a chart substream. A combo chart accepts a second
 * chart type only when the type is compatible and not 3D, and it refuses a third. The indexOf
 * helper does a plain byte search of the written file to find the chart substream.
 */
package jet.export.excel.imp.xls.chartInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.NumberCell;
import jet.export.excel.api.chart.BarColumnType;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.LineType;
import jet.export.excel.api.chart.ScatterType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.TitleInfo;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class XlsChartFactoryTest {

	/**
	 * Builds a bar/column series with the two categories Q1 and Q2 and one value for each; the
	 * boolean array has one entry per value, and both are false.
	 */
	private static Series1VInfo series(ChartFactory cf, String name, double a, double b) {
		Series1VInfo s = cf.createBarColTypeSeries(name);
		s.setCategories(new String[] {"Q1", "Q2"});
		s.setValue(new double[] {a, b}, new boolean[2]);
		return s;
	}

	@Test
	public void aChartIsWrittenWithTheSheetAndTheWorkbookStillReads() throws Exception {
		ExcelFactory factory = ExcelFactory.createXlsFactory(System.getProperty("java.io.tmpdir"), 4);
		ExcelWorkBook book = factory.getWorkBook();
		book.registerFinished();
		ExcelWorkSheet sheet = factory.createSheet("Sales");
		NumberCell n = factory.createNumberCell(0, 0);
		n.setValue(3);
		sheet.addCell(n);

		ChartFactory cf = factory.getChartFactory();
		BarColumnType type = cf.createBarColumnType(false);
		type.setSubType((byte) 6);
		type.addSeries(series(cf, "North", 1, 2));
		type.addSeries(series(cf, "South", 3, 4));
		ChartInfo chart = cf.createSingleChart(type);
		TitleInfo title = cf.createTitleInfo();
		title.setValue("Sales");
		chart.setChartTitle(title);
		chart.setChartLegend(cf.createLegend());
		chart.setXAxisInfo(cf.createCategoryAxis());
		chart.setValAxisInfo(cf.createValueAxis());
		sheet.addChart(chart, factory.createLocInfo(1, 1, 6, 12));
		book.addSheet(sheet);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		book.free();
		byte[] bytes = out.toByteArray();
		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(bytes));
		assertEquals("Sales", read.getSheetName(0));
		// The cell written before the chart reads back as 3, so adding the chart leaves the
		// sheet's own records readable.
		assertEquals(3, read.getSheetAt(0).getRow(0).getCell((short) 0).getNumericCellValue(), 0);
		// the chart substream begins with a BOF of type 0x20
		assertTrue(indexOf(bytes, new byte[] {0x09, 0x08, 0x10, 0x00, 0x00, 0x06, 0x20, 0x00}) > 0);
	}

	@Test
	public void onlyTypesOfTheSameKindAndNot3DAreCombined() {
		ChartFactory cf = ExcelFactory.createXlsFactory(System.getProperty("java.io.tmpdir"), 4).getChartFactory();
		BarColumnType bar = cf.createBarColumnType(false);
		ComboChartInfo combo = cf.createComboChart(bar, true);
		ScatterType scatter = cf.createScatterType();
		// A scatter type is refused next to the bar type, and so is a 3D bar type even though its
		// kind matches.
		assertFalse(combo.addChartType(scatter, false));
		assertFalse(combo.addChartType(cf.createBarColumn3DType(false), false));
		LineType line = cf.createLineType();
		// Once the line type is accepted, isComboChart reports true.
		assertTrue(combo.addChartType(line, false));
		assertTrue(combo.isComboChart());
		// a third type is refused
		assertFalse(combo.addChartType(cf.createAreaType(), true));
	}

	/**
	 * Returns the first index at which part occurs in data, or -1 if it does not occur. The
	 * labelled continue drops a start position at its first mismatched byte. The bound data.length
	 * - part.length keeps data[i + j] inside the array, and an empty part matches at 0.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
