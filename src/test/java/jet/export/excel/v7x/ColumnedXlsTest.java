/*
 * Runs the columned export, and in some tests the xlsx export, on small hand-built reports, then
 * reads the results back with POI for .xls or as a zip for .xlsx. columnedReport gives each page's
 * section and first field row and column index 1, and tests raise those indexes where an object
 * must sit elsewhere. Proxies over Communicator inject link or summary information. The tests
 * cover text order, xlsx shared strings, pictures stored as media, form results that are not laid
 * out, a paragraph split by a placed field, hyperlinks, and subreport sums turned into formulas.
 */
package jet.export.excel.v7x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jet.bean.ExcelParameter;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSPicture;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptPicture;
import jet.report.JetRptSubReport;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ColumnedXlsTest {
	/** a report whose sections and fields are placed in the first row and column, as a columned report's are */
	private static Communicator columnedReport(String[] texts) throws Exception {
		// Builds one page per text, and then places the section and the first field of each page.
		Communicator report = LaidOutReport.of(texts);
		for (int p = 1; p <= texts.length; p++) {
			DSContainer section = (DSContainer) report.getPage(p).getObject(0);
			// The section's template and its first child's template both get index 1 for row and
			// column.
			place((JRObjectTemplate) section.getTemplate());
			place((JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate());
		}
		return report;
	}

	/** the report, whose communicator gives the link of condition 5 */
	private static Communicator linked(final Communicator report, final String link) {
		// The proxy gives the link only for getLinkedInfo with first argument 5 and returns null
		// for other arguments. Every other call goes to the report. The number 5 pairs with the
		// setLink call in the link test.
		return (Communicator) java.lang.reflect.Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, (proxy, m, args) -> m.getName().equals("getLinkedInfo")
						? (((Integer) args[0]).intValue() == 5 ? link : null) : m.invoke(report, args));
	}

	/**
	 * Sets both indexes to 1, and callers then override one of them where needed.
	 */
	private static void place(JRObjectTemplate template) {
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(1);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(1);
	}

	/** the file the columned xls export writes for the report */
	private static String exportColumned(Communicator report) throws Exception {
		File dir = Files.createTempDirectory("cxls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);
		// Returns the first written path. No extension is given, so the export appends ".xls".
		return (String) ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null).get(0);
	}

	@Test
	public void theColumnedExportWritesTheFieldsToXls() throws Exception {
		File dir = Files.createTempDirectory("cxls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(columnedReport(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), para, null);

		assertEquals(new File(dir, "orders.xls").getPath(), files.get(0));
		String cells = ExportToXlsBiff8Test.cells((String) files.get(0));
		// Requires "Orders" to appear before "Total", and passes the cell texts as the failure
		// message.
		assertTrue(cells, cells.indexOf("Orders|") >= 0 && cells.indexOf("Orders|") < cells.indexOf("Total|"));
	}

	@Test
	public void anXlsxWorkbookIsAPackageHoldingTheTexts() throws Exception {
		File dir = Files.createTempDirectory("cxlsx").toFile();
		ExcelParameter para = new ExcelParameter();
		// Turning the xls format off selects xlsx, and the expected path below ends in ".xlsx".
		para.setXlsFormat(false);

		List files = ExportEngine.exportToExcelFile(columnedReport(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), para, null);

		assertEquals(new File(dir, "orders.xlsx").getPath(), files.get(0));
		ZipFile zip = new ZipFile((String) files.get(0));
		InputStream in = zip.getInputStream(zip.getEntry("xl/sharedStrings.xml"));
		String strings = new String(in.readAllBytes(), "UTF-8");
		zip.close();
		// Matching ">Orders<" finds a whole text element, not a piece of a longer string.
		assertTrue(strings, strings.indexOf(">Orders<") > 0 && strings.indexOf(">Total<") > 0);
	}

	/** a picture of the report goes into the workbook as a drawing of its image */
	@Test
	public void picturesGoIntoTheWorkbook() throws Exception {
		File dir = Files.createTempDirectory("cxlsx").toFile();
		Communicator report = columnedReport(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		DSPicture picture = new DSPicture();
		JetRptPicture template = new JetRptPicture();
		// A blank 20 by 20 image built in memory, whose pixels the test never looks at.
		template.pictureName.setImage("red.png", new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
		picture.setTemplate(template);
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(1);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(2);
		picture.setX(20160);
		picture.setY(2880);
		picture.setWidth(1440);
		picture.setHeight(1440);
		section.add(picture);
		ExcelParameter para = new ExcelParameter();
		para.setXlsFormat(false);

		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null);

		ZipFile zip = new ZipFile((String) files.get(0));
		boolean media = false;
		// Any entry under xl/media/ shows that the image bytes were stored.
		for (java.util.Enumeration e = zip.entries(); e.hasMoreElements();)
			media |= ((java.util.zip.ZipEntry) e.nextElement()).getName().startsWith("xl/media/");
		zip.close();
		assertTrue(media);
	}

	/** an object of the page that is not laid out, such as a form's result, is passed over */
	@Test
	public void aPageWithAFormIsExported() throws Exception {
		Communicator report = columnedReport(new String[] {"Orders"});
		JRObjectResult form = new JRObjectResult();
		// The form result is added straight to the page, not to the section. The output must still
		// be the title alone.
		form.setTemplate(new jet.report.JetRptForm());
		report.getPage(1).add(form);
		assertEquals("Orders|", ExportToXlsBiff8Test.cells(exportColumned(report)));
	}

	/** a paragraph whose two texts are split by a field placed in its third column gets a cell for each text */
	@Test
	public void aParagraphWithAPlacedFieldIsLaidOut() throws Exception {
		Communicator report = columnedReport(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		DSParagraph paragraph = new DSParagraph();
		JetRptParagraph template = new JetRptParagraph();
		place(template);
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(2);
		paragraph.setTemplate(template);
		paragraph.setY(2880);
		paragraph.setWidth(43200);
		paragraph.setHeight(1440);
		JetRptDBField placed = amountColumn();
		((JetEnumeration) placed.getPropertyByName("position")).setInt(2);
		((JetNumber) placed.getPropertyByName("ColumnIndex")).setInt(3);
		String[] texts = {"North", "South"};
		for (int i = 0; i < texts.length; i++) {
			DSParagraphText text = new DSParagraphText();
			text.setTemplate(new JetRptParaTextSegment(texts[i]));
			text.setText(texts[i]);
			// The texts start at x 0 and 20000, and the field is added right after the first text,
			// so the order is North, field, South.
			text.setX(i * 20000);
			text.setWidth(2880);
			text.setHeight(1440);
			paragraph.add(text);
			if (i == 0)
				paragraph.add(amount("9", 9, placed));
		}
		section.add(paragraph);
		assertEquals("Orders|North|South|", ExportToXlsBiff8Test.cells(exportColumned(report)));
	}

	/** a field with a link becomes a cell with that link */
	@Test
	public void aLinkedFieldBecomesALinkedCell() throws Exception {
		Communicator report = columnedReport(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		((JRObjectResult) section.getChildren().get(0)).setLink(0, 0, 5);
		FileInputStream in = new FileInputStream(exportColumned(linked(report, "http://example.com/orders")));
		HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
		in.close();
		String links = "";
		// Walks every cell of every row; a null row ends the inner loop at once. Each linked cell
		// adds "text=address" to the result.
		for (int r = 0; r <= sheet.getLastRowNum(); r++)
			for (short c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++) {
				HSSFCell cell = sheet.getRow(r).getCell(c);
				if (cell != null && cell.getHyperlink() != null)
					links += cell.getRichStringCellValue().getString() + "=" + cell.getHyperlink().getAddress();
			}
		assertEquals("Orders=http://example.com/orders", links);
	}
	/** a number field of the amount column, shown by the template */
	private static DSDBField amount(final String text, double value, JetRptDBField template) {
		// The subclass fixes the shown text through toString and the resolution at 96.
		DSDBField f = new DSDBField() {
			public String toString() {
				return text;
			}

			public int getResolution() {
				return 96;
			}
		};
		f.setTemplate(template);
		// The numeric value is held apart from the shown text passed in as text.
		f.setValue(new DbDouble(new DbColDesc("amount", Types.DOUBLE, 10, 0, 1), value));
		f.setStartLine(0);
		f.setX(2880);
		f.setY(0);
		f.setWidth(17280);
		f.setHeight(1440);
		return f;
	}

	private static JetRptDBField amountColumn() {
		JetRptDBField template = new JetRptDBField();
		((JetString) template.getPropertyByName("ColumnName")).set("AMOUNT");
		place(template);
		return template;
	}

	/** a detail section of the subreport holding the field */
	private static DSSection row(JetRptDetailPanel template, DSDBField field, short index, int y) {
		DSSection row = new DSSection();
		row.setTemplate(template);
		row.setY(y);
		row.setWidth(43200);
		row.setHeight(1440);
		field.setTemplateIndex(index);
		row.add(field);
		return row;
	}

	/** the sum of the amounts of a subreport becomes a formula over their cells */
	@Test
	public void aSubreportSumBecomesAFormula() throws Exception {
		final Communicator base = columnedReport(new String[] {"Orders"});
		DSContainer section = (DSContainer) base.getPage(1).getObject(0);
		DSSubReport sub = new DSSubReport();
		JetRptSubReport subTemplate = new JetRptSubReport();
		place(subTemplate);
		((JetNumber) subTemplate.getPropertyByName("RowIndex")).setInt(2);
		sub.setTemplate(subTemplate);
		sub.setX(2880);
		sub.setY(4320);
		sub.setWidth(43200);
		sub.setHeight(4320);
		JetRptDetailPanel rows = new JetRptDetailPanel();
		place(rows);
		JetRptDBField detail = amountColumn();
		// Two detail rows at index 1 (y 4320 and 5760) hold 5 and 7. The total row at index 2
		// holds 12, which equals 5 + 7.
		sub.add(row(rows, amount("5", 5, detail), (short) 1, 4320));
		sub.add(row(rows, amount("7", 7, detail), (short) 1, 5760));
		sub.add(row(rows, amount("12", 12, amountColumn()), (short) 2, 7200));
		section.add(sub);
		final Hashtable sum = new Hashtable();
		sum.put(Integer.valueOf(0), "Amount");
		sum.put(Integer.valueOf(1), "Sum");
		sum.put(Integer.valueOf(2), "");
		Communicator report = (Communicator) java.lang.reflect.Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, (proxy, m, args) -> m.getName().equals("getFldSummaryInfo")
						? (((Number) args[1]).intValue() == 2 ? sum : null) : m.invoke(base, args));
		FileInputStream in = new FileInputStream(exportColumned(report));
		HSSFWorkbook book = new HSSFWorkbook(in);
		HSSFSheet sheet = book.getSheetAt(0);
		in.close();
		// The sheet name is prefixed, so the single assertion also checks the name.
		String formulas = book.getSheetName(0) + ":";
		for (int r = 0; r <= sheet.getLastRowNum(); r++)
			for (short c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++) {
				HSSFCell cell = sheet.getRow(r).getCell(c);
				if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
					formulas += cell.getCellFormula();
			}
		// A2:A3 are the one-based rows of the two details, which sit below the "Orders" title in
		// row 1.
		assertEquals("Sheet1:SUM(Sheet1!A2:A3)", formulas);
	}
}
