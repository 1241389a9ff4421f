package jet.report.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

public class WorkbookTest
{
	private static byte[] write(Workbook book) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		book.free();
		return out.toByteArray();
	}

	private static HSSFWorkbook read(byte[] bytes) throws Exception
	{
		return new HSSFWorkbook(new POIFSFileSystem(new ByteArrayInputStream(bytes)));
	}

	private static String tempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	/** job 2: a workbook is written to a stream and POI reads it back */
	@Test
	public void writesWorkbookThatPoiReads() throws Exception
	{
		Workbook book = new Workbook("UTF-8", tempDir());
		Worksheet first = new Worksheet("UTF-8");
		first.sheetName = "Orders";
		book.add(first);
		book.add(new Worksheet("UTF-8"));
		HSSFWorkbook read = read(write(book));
		assertEquals(2, read.getNumberOfSheets());
		assertEquals("Orders", read.getSheetName(0));
		// an unnamed sheet gets SheetN after its position
		assertEquals("Sheet2", read.getSheetName(1));
	}

	/** a workbook with no sheets is still written with one sheet */
	@Test
	public void emptyWorkbookGetsOneSheet() throws Exception
	{
		HSSFWorkbook read = read(write(new Workbook("UTF-8", tempDir())));
		assertEquals(1, read.getNumberOfSheets());
		assertEquals("Sheet1", read.getSheetName(0));
	}

	/** with one live slot, sheets are spilled to temp files and restored when written */
	@Test
	public void spilledSheetsAreRestoredOnOutput() throws Exception
	{
		Workbook book = new Workbook("UTF-8", 1, tempDir());
		for (int i = 0; i < 3; i++)
		{
			Worksheet ws = new Worksheet("UTF-8");
			ws.sheetName = "Part " + i;
			book.add(ws);
		}
		assertTrue(((SheetInfo)book.sheetInfos.get(0)).tempFile != null);
		assertEquals("Part 0", book.getWorksheet("part 0").getSheetName());
		HSSFWorkbook read = read(write(book));
		assertEquals(3, read.getNumberOfSheets());
		for (int i = 0; i < 3; i++)
			assertEquals("Part " + i, read.getSheetName(i));
	}

	/** shared strings longer than a record go on in CONTINUE records and read back whole */
	@Test
	public void longSharedStringsSpanContinueRecords() throws Exception
	{
		Workbook book = new Workbook("UTF-8", tempDir());
		StringBuffer narrow = new StringBuffer();
		StringBuffer wide = new StringBuffer();
		for (int i = 0; i < 12000; i++)
		{
			narrow.append((char)('a' + i % 26));
			wide.append((char)(0x4E00 + i % 100));
		}
		GlobalWorksheet global = book.getGlobalWorksheet();
		global.addSstString(new BUnicode("short"), false);
		global.addSstString(new BUnicode(narrow.toString()), false);
		global.addSstString(new BUnicode(wide.toString()), true);
		global.addSstString(new BUnicode("after"), false);
		assertEquals("after", global.getString(3));
		byte[] bytes = write(book);
		read(bytes);
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(bytes));
		List records = RecordFactory.createRecords(fs.createDocumentInputStream("Workbook"));
		SSTRecord sst = null;
		for (Iterator it = records.iterator(); it.hasNext();)
		{
			Object r = it.next();
			if (r instanceof SSTRecord)
				sst = (SSTRecord)r;
		}
		assertEquals(4, sst.getNumUniqueStrings());
		assertEquals("short", sst.getString(0).getString());
		assertEquals(narrow.toString(), sst.getString(1).getString());
		assertEquals(wide.toString(), sst.getString(2).getString());
		assertEquals("after", sst.getString(3).getString());
	}

	/**
	 * A new font, format and XF are inserted among the global records; each insertion moves the
	 * later markers, so all three must read back at the indexes handed out.
	 */
	@Test
	public void formatsFontsAndXfsKeepTheirIndexes() throws Exception
	{
		Workbook book = new Workbook("UTF-8", tempDir());
		GlobalWorksheet global = book.getGlobalWorksheet();
		assertEquals(2, global.getFormatIndex("0.00", "UTF-8"));
		short format = global.getFormatIndex("0.000", "UTF-8");
		assertEquals(50, format);
		assertEquals(format, global.getFormatIndex("0.000", "UTF-8"));
		BFont font = new BFont();
		font.name = "Courier New";
		font.height = 400;
		font.setLength();
		int fontIndex = global.getFontIndex(font);
		// index 4 is skipped, as in every BIFF file
		assertEquals(5, fontIndex);
		assertEquals(fontIndex, global.getFontIndex(new BFont(font)));
		Xf xf = new Xf((short)fontIndex, format, (short)0x0001, (short)0x0020, (short)0, (short)0,
				(short)0, 0, (short)0x20C0);
		int xfIndex = global.getXfIndex(xf);
		assertEquals(21, xfIndex);
		assertEquals(xfIndex, global.getXfIndex(new Xf(xf)));
		HSSFWorkbook read = read(write(book));
		assertEquals("Courier New", read.getFontAt((short)fontIndex).getFontName());
		assertEquals(400, read.getFontAt((short)fontIndex).getFontHeight());
		HSSFCellStyle style = read.getCellStyleAt((short)xfIndex);
		assertEquals(format, style.getDataFormat());
		assertEquals(fontIndex, style.getFontIndex());
		assertEquals("0.000", read.createDataFormat().getFormat(format));
	}

	/** a colour outside the default palette takes a free slot, written in the PALETTE record */
	@Test
	public void registeredColourIsWrittenInPalette() throws Exception
	{
		Workbook book = new Workbook("UTF-8", tempDir());
		GlobalWorksheet global = book.getGlobalWorksheet();
		global.addColor(0xFF0000);
		global.addColor(0x123456);
		global.makePalette();
		int red = global.getColorIndex(0xFF0000);
		int custom = global.getColorIndex(0x123456);
		assertEquals(10, red);
		HSSFWorkbook read = read(write(book));
		HSSFColor color = read.getCustomPalette().getColor((short)custom);
		short[] rgb = color.getTriplet();
		assertEquals(0x12, rgb[0]);
		assertEquals(0x34, rgb[1]);
		assertEquals(0x56, rgb[2]);
		rgb = read.getCustomPalette().getColor((short)red).getTriplet();
		assertEquals(255, rgb[0]);
		assertEquals(0, rgb[1]);
	}
}
