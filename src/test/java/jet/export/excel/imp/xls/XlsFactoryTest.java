/*
 * Runs the xls implementation of the Excel export API end to end. Cells, formulas and sheets are
 * built through ExcelFactory, the workbook is written to memory, and the bytes are parsed again
 * with Apache POI's HSSFWorkbook to check what landed where. Each test calls registerFinished on
 * the workbook before it adds sheets; the write helper then calls output and free.
 */
package jet.export.excel.imp.xls;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.FormulaCell;
import jet.export.excel.api.LabelCell;
import jet.export.excel.api.NumberCell;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class XlsFactoryTest {

	private static String tempPath() {
		return System.getProperty("java.io.tmpdir") + File.separator;
	}

	/**
	 * Writes the book to a byte array, frees it and parses the bytes with POI. The assertions
	 * therefore check the file as written, not the in-memory objects.
	 */
	private static HSSFWorkbook write(ExcelWorkBook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		book.free();
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void cellsOfEachKindAreReadBackFromTheWorkbook() throws Exception {
		ExcelFactory factory = ExcelFactory.createXlsFactory(tempPath(), 4);
		ExcelWorkBook book = factory.getWorkBook();
		book.registerFinished();
		ExcelWorkSheet sheet = factory.createSheet("Sales");
		// The first factory argument is the row and the second the column: the number cell made at
		// (1, 0) is read back from row 1, cell 0.
		LabelCell label = factory.createLabelCell(0, 0);
		label.setValue("Region");
		sheet.addCell(label);
		NumberCell number = factory.createNumberCell(1, 0);
		number.setValue(12.5);
		sheet.addCell(number);
		// a text spanning two columns is merged over them
		LabelCell title = factory.createLabelCell(2, 0);
		title.setValue("Total");
		title.setColSpan(2);
		sheet.addCell(title);
		sheet.addCell(factory.createBlankCell(3, 1));
		book.addSheet(sheet);

		HSSFWorkbook read = write(book);
		assertEquals("Sales", read.getSheetName(0));
		HSSFSheet s = read.getSheetAt(0);
		assertEquals("Region", s.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals(12.5, s.getRow(1).getCell((short) 0).getNumericCellValue(), 0);
		assertEquals("Total", s.getRow(2).getCell((short) 0).getRichStringCellValue().getString());
		// The title's column span of 2 must produce exactly one merged region in the sheet.
		assertEquals(1, s.getNumMergedRegions());
		assertEquals(HSSFCell.CELL_TYPE_BLANK, s.getRow(3).getCell((short) 1).getCellType());
	}

	@Test
	public void aFormulaIsWrittenAndOneThatCanNotBeCompiledKeepsItsValue() throws Exception {
		ExcelFactory factory = ExcelFactory.createXlsFactory(tempPath(), 4);
		ExcelWorkBook book = factory.getWorkBook();
		book.registerFinished();
		ExcelWorkSheet sheet = factory.createSheet("F");
		NumberCell a = factory.createNumberCell(0, 0);
		a.setValue(2);
		sheet.addCell(a);
		// Cell (0, 1) holds A1*3 with a cached value of 6; its formula text must come back
		// unchanged.
		FormulaCell sum = factory.createFormulaCell(0, 1, "A1*3");
		sum.setValue(6);
		sheet.addCell(sum);
		// A1*( cannot be parsed, so the test expects a plain numeric cell holding the set value 7
		// instead of a formula cell.
		FormulaCell bad = factory.createFormulaCell(0, 2, "A1*(");
		bad.setValue(7);
		sheet.addCell(bad);
		book.addSheet(sheet);

		HSSFSheet s = write(book).getSheetAt(0);
		HSSFCell formula = s.getRow(0).getCell((short) 1);
		assertEquals(HSSFCell.CELL_TYPE_FORMULA, formula.getCellType());
		assertEquals("A1*3", formula.getCellFormula());
		HSSFCell kept = s.getRow(0).getCell((short) 2);
		assertEquals(HSSFCell.CELL_TYPE_NUMERIC, kept.getCellType());
		assertEquals(7, kept.getNumericCellValue(), 0);
	}

	@Test
	public void sheetsBeyondTheBufferAreSpilledAndWrittenInOrder() throws Exception {
		// The second argument is 1 here, against 4 in the other tests, so three sheets go past
		// that limit. They must still be written in the order they were added, each with its own
		// value.
		ExcelFactory factory = ExcelFactory.createXlsFactory(tempPath(), 1);
		ExcelWorkBook book = factory.getWorkBook();
		book.registerFinished();
		for (int i = 0; i < 3; i++) {
			ExcelWorkSheet sheet = factory.createSheet("S" + i);
			NumberCell n = factory.createNumberCell(0, 0);
			n.setValue(i);
			sheet.addCell(n);
			book.addSheet(sheet);
		}
		// After later sheets are added, getSheet(0) must still return the first sheet by its name.
		assertEquals("S0", book.getSheet(0).getSheetName());

		HSSFWorkbook read = write(book);
		assertEquals(3, read.getNumberOfSheets());
		for (int i = 0; i < 3; i++) {
			assertEquals("S" + i, read.getSheetName(i));
			assertEquals(i, read.getSheetAt(i).getRow(0).getCell((short) 0).getNumericCellValue(), 0);
		}
	}
}
