/*
 * Runs the full report export with the Excel layout option on, then reads the written .xls back
 * with Apache POI to see where texts and formulas land. The helpers open the first file the export
 * returns, require a single sheet where the test expects one, and read a cell's text. Reports come
 * from LaidOutReport and are changed by hand. A dynamic proxy over Communicator answers the
 * summary lookup for one field index, so the export turns that field into a formula. Another test
 * adds a subreport flagged to start its own sheet.
 */
package jet.export.excel.type1;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jet.bean.ExcelParameter;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSPage;
import jet.datastream.DSSubReport;
import jet.report.JetRptDBField;
import jet.report.JetRptSubReport;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToXlsLayoutTest {
	/**
	 * Opens the first written file and fails unless the workbook has exactly one sheet.
	 */
	static HSSFSheet sheet(List files) throws Exception {
		HSSFWorkbook book = book(files);
		assertEquals(1, book.getNumberOfSheets());
		return book.getSheetAt(0);
	}

	static HSSFWorkbook book(List files) throws Exception {
		// The export returns file paths as strings, and only the first one is read.
		FileInputStream in = new FileInputStream((String) files.get(0));
		HSSFWorkbook book = new HSSFWorkbook(in);
		in.close();
		return book;
	}

	static String text(HSSFSheet sheet, int row, int col) {
		// A missing row or cell makes this throw a NullPointerException rather than return null.
		return sheet.getRow(row).getCell((short) col).getRichStringCellValue().getString();
	}

	// the pages of the report are laid out one below the other on the sheet of the report
	@Test
	public void thePagesAreLaidOutBelowEachOther() throws Exception {
		File dir = Files.createTempDirectory("xls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setExcelLayout(true);

		// The path has no extension, and the expected path below shows that the export appends
		// ".xls".
		List files = ExportEngine.exportToExcelFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), para, null);

		assertEquals(new File(dir, "orders.xls").getPath(), files.get(0));
		HSSFSheet sheet = sheet(files);
		// Each page goes below the previous one: page 1's text is on row 0 and page 2's text is on
		// row 1.
		assertEquals("Orders", text(sheet, 0, 0));
		assertEquals("Total", text(sheet, 1, 0));
	}

	/**
	 * Builds a field result for the given template and index at vertical position y, with a fixed
	 * x, width and height. It holds a double database value v and shows v cut to an int, so 10
	 * shows as "10".
	 */
	static DSDBField amount(JetRptDBField template, short index, int y, double v) {
		DSDBField f = new DSDBField();
		f.setTemplate(template);
		f.setTemplateIndex(index);
		f.setStartLine(0);
		f.setX(2880);
		f.setY(y);
		f.setWidth(17280);
		f.setHeight(1440);
		DbValue value = DbValue.makeDbValue(new DbColDesc("AMOUNT", Types.DOUBLE, 15, 0, 1));
		value.setValue(String.valueOf(v));
		f.setValue(value);
		f.setStringValue(String.valueOf((int) v));
		return f;
	}

	static JetRptDBField amountColumn(String name) {
		JetRptDBField t = new JetRptDBField();
		t.setInstNameDirectly(name);
		t.columnName.set("AMOUNT");
		((JetString) t.getPropertyByName("Format")).set("#,##0");
		return t;
	}

	// a sum of the report over a column becomes a formula over the cells of the column
	@Test
	public void aSumOfTheReportBecomesAFormulaOverItsCells() throws Exception {
		final Communicator report = LaidOutReport.of(new String[] {"Orders"});
		// The first object of page 1 is the section that holds the page's fields, so the amounts
		// are added beside the title.
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		JetRptDBField detail = amountColumn("AMOUNT1");
		// Two detail amounts share template index 0 at rising y. The total at index 7 comes below
		// them.
		section.add(amount(detail, (short) 0, 4320, 10));
		section.add(amount(detail, (short) 0, 5760, 20));
		section.add(amount(amountColumn("SUM1"), (short) 7, 7200, 30));
		final Hashtable sum = new Hashtable();
		sum.put(new Integer(0), "AMOUNT");
		sum.put(new Integer(1), "Sum");
		sum.put(new Integer(2), "");
		sum.put(new Integer(3), "");
		// The proxy answers getFldSummaryInfo itself and forwards every other call to the real
		// report unchanged.
		Communicator withSums = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getFldSummaryInfo"))
							return ((Integer) args[1]).intValue() == 7 ? sum : null;
						return m.invoke(report, args);
					}
				});
		File dir = Files.createTempDirectory("xls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setExcelLayout(true);

		List files = ExportEngine.exportToExcelFile(withSums, new File(dir, "orders.xls").getPath(), para, null);

		HSSFSheet sheet = sheet(files);
		// Row 0 holds the page title "Orders", the details sit on rows 1 and 2, and the total sits
		// on row 3.
		assertEquals("10", text(sheet, 1, 0));
		HSSFCell total = sheet.getRow(3).getCell((short) 0);
		assertEquals(HSSFCell.CELL_TYPE_FORMULA, total.getCellType());
		// A2:A3 are the one-based names of zero-based rows 1 and 2, where the two details sit. The
		// cached value 30 is the total field's own value, which equals 10 + 20.
		assertEquals("SUM(Sheet1!A2:A3)", total.getCellFormula());
		assertEquals(30, total.getNumericCellValue(), 0);
	}

	// a subreport to go on a sheet of its own is laid out on a new sheet, from its top
	@Test
	public void aSubreportOnANewSheetGetsASheetOfItsOwn() throws Exception {
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		DSPage page = report.getPage(1);
		JetRptSubReport template = new JetRptSubReport();
		((JetBoolean) template.getPropertyByName("OnNewSheet")).set(true);
		DSSubReport sub = new DSSubReport();
		sub.setTemplate(template);
		sub.setY(8640);
		// Page 2 of a second laid-out report, titled "Lines", supplies the subreport's content.
		sub.add(LaidOutReport.page(2, "Lines").getObject(0));
		page.add(sub);
		File dir = Files.createTempDirectory("xls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setExcelLayout(true);

		HSSFWorkbook book = book(ExportEngine.exportToExcelFile(report, new File(dir, "orders.xls").getPath(), para, null));

		assertEquals(2, book.getNumberOfSheets());
		assertEquals("Orders", text(book.getSheetAt(0), 0, 0));
		// Last row 0 means the first sheet holds only the title, and none of the subreport's rows
		// spill onto it.
		assertEquals(0, book.getSheetAt(0).getLastRowNum());
		assertEquals("Lines", text(book.getSheetAt(1), 0, 0));
	}
}
