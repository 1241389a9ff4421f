/*
 * Checks that Workbook writes xls data that Apache POI's HSSFWorkbook reads back. With a workbook
 * built with 1 and the temp directory, all three added sheets come out in order with their names.
 * Number formats and palette colors set through the global worksheet resolve to the same values. A
 * workbook given no sheets is still written with one.
 */
package jet.report.xls;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class WorkbookTest {

	private static Worksheet sheet(String name) {
		// Each sheet is encoded as UTF-8, and its name is set straight on the field.
		Worksheet ws = new Worksheet("UTF-8");
		ws.sheetName = name;
		return ws;
	}

	@Test
	public void sheetsSpilledFromThePoolAreWrittenWithTheirNames() throws Exception {
		Workbook book = new Workbook("Report", 1, System.getProperty("java.io.tmpdir"));
		book.add(sheet("First"));
		book.add(sheet("Second"));
		book.add(sheet("Third"));
		// The lowercase "second" finds "Second", so getWorksheet matches names without regard to
		// case.
		assertEquals("Second", book.getWorksheet("second").getSheetName());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		// The bytes are already in the stream, so freeing the workbook before reading does not
		// affect what is read.
		book.free();

		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(3, read.getNumberOfSheets());
		assertEquals("First", read.getSheetName(0));
		assertEquals("Second", read.getSheetName(1));
		assertEquals("Third", read.getSheetName(2));
	}

	@Test
	public void aWorkbookWithFormatsColoursAndPicturesReadsBack() throws Exception {
		Workbook book = new Workbook("Styled", System.getProperty("java.io.tmpdir"));
		GlobalWorksheet global = book.getGlobalWorksheet();
		// The returned index must resolve in the written file to the same pattern.
		short format = global.getFormatIndex("0.000%", "en");
		global.addColor(0x123456);
		// The palette is made after the color is added, so 0x123456 gets a slot whose red byte
		// reads back as 0x12.
		global.makePalette();
		// Two pictures are registered in the drawing group, and the file must still parse with
		// them.
		global.getDrawingGroupIndex(new byte[] {1, 2, 3});
		global.getDrawingGroupIndex(new byte[] {4, 5});
		book.add(sheet("Only"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);

		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("0.000%", read.createDataFormat().getFormat(format));
		assertEquals(0x12, read.getCustomPalette().getColor((short)global.getColorIndex(0x123456)).getTriplet()[0]);
	}

	@Test
	public void anEmptyWorkbookIsWrittenWithOneSheet() throws Exception {
		// No sheet is added, yet the written file holds one sheet.
		Workbook book = new Workbook("Empty", System.getProperty("java.io.tmpdir"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, read.getNumberOfSheets());
	}
}
