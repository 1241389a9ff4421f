package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import jet.datastream.Communicator;
import jet.export.ExportEngine;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptPicture;
import jet.report.JetRptTextField;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The columned exports of a report made through the report logic, which has no column layout of
 * the designer: its rows grouped by city, the parameter beside the label; the colours of its
 * fields.
 */
public class ColumnedExportTest {
	/**
	 * Four rows, alternating Lima and Oslo, grouped by city, with the P_City field at x 18000
	 * beside the label. The logical page holds them all.
	 */
	private static Communicator grouped(String db) throws Exception {
		JetUUniverse catalog = ReportFixture.catalog(db, 4);
		DisplayFieldInfo[] city = {ReportFixture.field("P_City", 45, 18000)};
		return JRSetEngineRunTest.run(catalog, ReportFixture.reportSet(catalog, city, new DisplayFieldInfo[0], "CITY"),
				JetRptReport.LOGIC_PAGE, null, null, true);
	}

	/** The first of the files an export wrote, read as an xls workbook. */
	static HSSFWorkbook xls(List files) throws Exception {
		// Closed in finally, so a file that is not a workbook still releases its stream.
		FileInputStream in = new FileInputStream((String) files.get(0));
		try {
			return new HSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/** The entry of the name in the first of the files an export wrote, an xlsx. */
	private static String entry(List files, String name) throws Exception {
		ZipFile zip = new ZipFile((String) files.get(0));
		try {
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), "UTF-8");
		} finally {
			zip.close();
		}
	}

	/** The red, green and blue of the colour of the index in the workbook's palette. */
	static String colour(HSSFWorkbook book, short index) {
		// getTriplet gives red, green and blue from 0 to 255. For example, red prints as
		// "255,0,0".
		short[] t = book.getCustomPalette().getColor(index).getTriplet();
		return t[0] + "," + t[1] + "," + t[2];
	}

	@Test
	public void aReportWithoutColumnLayoutIsWrittenAsCsvLines() throws Exception {
		TextParameter para = new TextParameter();
		// Off means CSV lines: one line per row, with the fields comma-separated.
		para.setNormalTextFile(false);
		File dir = Files.createTempDirectory("csv").toFile();

		List files = ExportEngine.exportToTextFile(grouped("csvgroups"), new File(dir, "c").getPath(), para, null);

		// Lima holds rows 1 and 3 and Oslo rows 2 and 4. Each group header is a line of its own,
		// ahead of its rows.
		assertEquals("Customer list,Lima\nLima\nCustomer1,Lima\nCustomer3,Lima\nOslo\nCustomer2,Oslo\nCustomer4,Oslo\n",
				new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "UTF-8"));
	}

	@Test
	public void aReportWithoutColumnLayoutFillsTheCellsOfAnXlsxSheet() throws Exception {
		ExcelParameter para = new ExcelParameter();
		para.setXlsFormat(false);
		File dir = Files.createTempDirectory("xlsx").toFile();

		List files = ExportEngine.exportToExcelFile(grouped("xlsxgroups"), new File(dir, "c").getPath(), para, null);

		// Each run of tags becomes one bar, which leaves the shared strings in index order: 0 is
		// Customer list and 1 is Lima.
		String strings = entry(files, "xl/sharedStrings.xml").replaceAll("(<[^>]*>)+", "|");
		assertEquals("|Customer list|Lima|Customer1|Customer3|Oslo|Customer2|Customer4|", strings);
		// the label and the parameter on the first row, a group header and its rows on the next
		String sheet = entry(files, "xl/worksheets/sheet1.xml").replaceAll(" s=\"\\d+\"", "");
		assertTrue(sheet, sheet.contains("<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c></row>"
				+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c></row><row r=\"3\"><c r=\"A3\" t=\"s\"><v>2</v></c><c r=\"B3\" t=\"s\"><v>1</v></c></row>"));
	}

	/**
	 * The cells of the columned xls and of the xlsx keep the colours of their fields: the label red
	 * on yellow, the rows' names black. Word wrap "wrap all" wraps the rows' names in the columned
	 * xls, the layout xls and the xlsx; the layout xls, as the columned, prints with the grid lines,
	 * header and footer asked.
	 */
	@Test
	public void theCellsKeepTheColoursOfTheirFieldsAndWrapAndPrintAsAsked() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("xlscolours", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptTextField label = (JetRptTextField) ReportFixture.components(ReportFixture.sectionObject(rs),
				JetRptTextField.class).get(0);
		label.fontColor.set(Color.red);
		label.backColor.set(Color.yellow);
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		File dir = Files.createTempDirectory("colours").toFile();
		ExcelParameter para = new ExcelParameter();
		// Type 2 is the "wrap all" of the comment above.
		para.setWordWrapType(2);
		para.setPrintGridlines(true);
		// &C and &R are the Excel codes for the centre and right parts. The sheet returns the text
		// after them, and &P stays as the page number code.
		para.setPrintPageHeader("&CCustomers");
		para.setPrintPageFooter("&RPage &P");
		// Pass 0 writes the columned xls, pass 1 the layout xls. Both flags are set on each pass,
		// so the second pass turns columned off.
		for (int layout = 0; layout < 2; layout++) {
			para.setColumned(layout == 0);
			para.setExcelLayout(layout == 1);
			HSSFWorkbook book = xls(ExportEngine.exportToExcelFile(c, new File(dir, "c" + layout).getPath(), para, null));
			HSSFSheet sheet = book.getSheetAt(0);
			// Row 1, column 0 holds the first row's name in both layouts.
			HSSFCell name = sheet.getRow(1).getCell((short) 0);
			// The colours are checked only in the columned xls.
			if (layout == 0) {
				HSSFCellStyle title = sheet.getRow(0).getCell((short) 0).getCellStyle();
				assertEquals("Customer list", sheet.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
				assertEquals("255,0,0", colour(book, book.getFontAt(title.getFontIndex()).getColor()));
				assertEquals("255,255,0", colour(book, title.getFillForegroundColor()));
				assertEquals("0,0,0", colour(book, book.getFontAt(name.getCellStyle().getFontIndex()).getColor()));
			}
			assertEquals("Customer1", name.getRichStringCellValue().getString());
			assertTrue(name.getCellStyle().getWrapText());
			assertTrue(sheet.isPrintGridlines());
			assertEquals("Customers", sheet.getHeader().getCenter());
			assertEquals("Page &P", sheet.getFooter().getRight());
		}
		// With layout off and columned still off from the last pass, this writes an xlsx.
		para.setExcelLayout(false);
		para.setXlsFormat(false);
		String styles = entry(ExportEngine.exportToExcelFile(c, new File(dir, "c").getPath(), para, null), "xl/styles.xml");
		// Colours are ARGB: FF alpha, then FF0000 red and FFFF00 yellow.
		assertTrue(styles, styles.contains("<color rgb=\"FFFF0000\"/>") && styles.contains("<fgColor rgb=\"FFFFFF00\"/>")
				&& styles.contains("<alignment wrapText=\"1\"/>"));
	}

	/** A picture in each row whose file is not there leaves the rows of the columned xls as they are. */
	@Test
	public void aPictureWithoutItsImageInTheRowsLeavesTheirCells() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("xlsnoimage", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		JetRptPicture picture = new JetRptPicture();
		ObjectLogicFactory.getBasicComponentLogic().add(
				(JetRptDetailPanel) ReportFixture.components(ReportFixture.sectionObject(rs), JetRptDetailPanel.class).get(0), picture);
		// A fresh temporary directory, so gone.png never exists.
		picture.pictureName.set(new File(Files.createTempDirectory("noimage").toFile(), "gone.png").getPath());
		picture.x.setUnitValue(36000);
		// The picture added after the set was built needs its name before the run.
		rs.createNamingSystem();
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true);
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(c, Files.createTempDirectory("noimage").resolve("n").toString(), para, null);

		String text = new ExcelExtractor(xls(files)).getText();
		assertTrue(text, text.contains("Customer1\tLima") && text.contains("Customer2\tOslo"));
	}

	/**
	 * A German-formatted amount in the columned xls: the one its text rounds stays the text, the
	 * one its text shows is a number cell of it.
	 */
	@Test
	public void anAmountIsANumberCellOnlyWhenItsTextShowsIt() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("xlsamounts", 2);
		// Row 1 gives 1234.125 and row 2 gives 2468.25.
		ReportFixture.formula(catalog, "F_Amount", "@ID * 1234.125");
		JetRptReportSet rs = ReportFixture.reportSet(catalog, new DisplayFieldInfo[0],
				new DisplayFieldInfo[] {ReportFixture.field("F_Amount", 10, 36000)});
		List fields = ReportFixture.components(ReportFixture.sectionObject(rs), JetRptDBField.class);
		((JetRptDBField) fields.get(fields.size() - 1)).format.set("#,##0.00");
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.LOGIC_PAGE, null, null, true, Locale.GERMANY);
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(c, Files.createTempDirectory("amounts").resolve("a").toString(), para, null);

		HSSFSheet sheet = xls(files).getSheetAt(0);
		// 1234.125 at two decimals shows 1.234,12, which is not the value, so the cell stays text.
		// 2468.25 shows 2.468,25 exactly, so it becomes a number.
		assertEquals("1.234,12", sheet.getRow(1).getCell((short) 2).getRichStringCellValue().getString());
		assertEquals(2468.25, sheet.getRow(2).getCell((short) 2).getNumericCellValue(), 0);
	}
}
