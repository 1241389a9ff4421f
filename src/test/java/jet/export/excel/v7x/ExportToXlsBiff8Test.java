/*
 * Exports LaidOutReport pages with a default ExcelParameter to .xls and reads them back with POI.
 * cells flattens the string cells of every sheet, row by row, into one "text|" string, and
 * ColumnedXlsTest uses it too. The colour test gives a field a foreground outside the palette and
 * checks the RGB that the cell's font colour index maps to.
 */
package jet.export.excel.v7x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import jet.bean.ExcelParameter;
import jet.controls.JetColor;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToXlsBiff8Test {
	/** the texts of the cells of the workbook, row by row */
	static String cells(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		HSSFWorkbook book = new HSSFWorkbook(in);
		in.close();
		StringBuffer b = new StringBuffer();
		for (int s = 0; s < book.getNumberOfSheets(); s++) {
			HSSFSheet sheet = book.getSheetAt(s);
			for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
				HSSFRow row = sheet.getRow(r);
				if (row == null)
					continue;
				// A row with no cells reports -1 as its first cell number, so the c >= 0 guard
				// keeps the loop from running.
				for (short c = row.getFirstCellNum(); c >= 0 && c < row.getLastCellNum(); c++) {
					HSSFCell cell = row.getCell(c);
					if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
						b.append(cell.getRichStringCellValue().getString()).append('|');
				}
			}
		}
		return b.toString();
	}

	@Test
	public void theFieldsOfThePagesBecomeCellsInTheirOrder() throws Exception {
		File dir = Files.createTempDirectory("xls").toFile();

		List files = ExportEngine.exportToExcelFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders.xls").getPath(), new ExcelParameter(), null);

		String cells = cells((String) files.get(0));
		// "Orders" must be present and must come before "Total".
		assertTrue(cells, cells.indexOf("Orders|") >= 0 && cells.indexOf("Orders|") < cells.indexOf("Total|"));
	}

	/** a colour not in the palette takes the palette colour its channels are nearest to */
	@Test
	public void textColoursAreSnappedToThePalette() throws Exception {
		File dir = Files.createTempDirectory("xls").toFile();
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		JRObjectTemplate field = (JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate();
		((JetColor) field.getPropertyByName("Foreground")).set(new Color(20, 20, 140));

		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders.xls").getPath(), new ExcelParameter(), null);

		FileInputStream in = new FileInputStream((String) files.get(0));
		HSSFWorkbook book = new HSSFWorkbook(in);
		in.close();
		HSSFCell cell = null;
		HSSFSheet sheet = book.getSheetAt(0);
		// The outer loop stops once a row yields a string cell. The inner loop does not stop, so
		// the cell kept is the last string cell of that row.
		for (int r = sheet.getFirstRowNum(); cell == null && r <= sheet.getLastRowNum(); r++)
			if (sheet.getRow(r) != null)
				for (short c = sheet.getRow(r).getFirstCellNum(); c >= 0 && c < sheet.getRow(r).getLastCellNum(); c++)
					if (sheet.getRow(r).getCell(c) != null && sheet.getRow(r).getCell(c).getCellType() == HSSFCell.CELL_TYPE_STRING)
						cell = sheet.getRow(r).getCell(c);
		short color = cell.getCellStyle().getFont(book).getColor();
		// The font stores only a palette index, which is looked up in the workbook's palette to
		// get the RGB triplet.
		short[] rgb = book.getCustomPalette().getColor(color).getTriplet();
		assertArrayEquals(new short[] {0, 0, 128}, rgb);
	}
}
