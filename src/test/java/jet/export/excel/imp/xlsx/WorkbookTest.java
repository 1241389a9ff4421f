/*
 * Exercises the xlsx workbook writer by building a workbook in memory, writing it to a byte stream
 * and unzipping the result into a map from entry name to UTF-8 text, so assertions can search the
 * XML parts as strings. One test checks the package parts, the sheet name, the shared-string table
 * and the cell references. The other checks that writing a workbook to which no sheet was added
 * still yields one sheet.
 */
package jet.export.excel.imp.xlsx;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class WorkbookTest {

	/**
	 * Reads every entry of the zip bytes in order and decodes each one as UTF-8 text. A later
	 * entry with the same name would replace an earlier one in the map.
	 */
	private static Map unzip(byte[] bytes) throws Exception {
		Map entries = new HashMap();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes));
		ZipEntry e;
		while ((e = in.getNextEntry()) != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// read returns -1 at the end of the current entry, so this loop stops there and
			// getNextEntry moves on to the next entry.
			while ((n = in.read(b)) > 0)
				out.write(b, 0, n);
			entries.put(e.getName(), new String(out.toByteArray(), "UTF-8"));
		}
		return entries;
	}

	/** a workbook of one sheet with a text and a number is a package Excel opens */
	@Test
	public void writesPackage() throws Exception {
		Workbook book = new Workbook(new File(System.getProperty("java.io.tmpdir")), null);
		Worksheet sheet = book.createSheet("Data");
		book.addSheet(sheet);
		LabelCellImp label = new LabelCellImp(0, (short) 0);
		label.setValue("Total");
		sheet.addCell(label);
		NumberCellImp number = new NumberCellImp(0, (short) 1);
		number.setValue(42);
		sheet.addCell(number);
		// Row 1, column 0 repeats the text of row 0, column 0, so the shared-string table should
		// hold "Total" only once.
		LabelCellImp again = new LabelCellImp(1, (short) 0);
		again.setValue("Total");
		sheet.addCell(again);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		// The bytes are already in out, so freeing the workbook before unzipping does not affect
		// what is checked.
		book.free();

		Map entries = unzip(out.toByteArray());
		String types = (String) entries.get("[Content_Types].xml");
		assertNotNull(types);
		assertTrue(types.contains("/xl/workbook.xml"));
		assertTrue(types.contains("/xl/worksheets/sheet1.xml"));
		assertNotNull(entries.get("_rels/.rels"));
		assertNotNull(entries.get("xl/_rels/workbook.xml.rels"));
		assertTrue(((String) entries.get("xl/workbook.xml")).contains("name=\"Data\""));
		// the text is shared once, and both label cells point at it
		String sst = (String) entries.get("xl/sharedStrings.xml");
		// uniqueCount is 1 although two label cells hold "Total", because equal texts share one
		// entry.
		assertTrue(sst.contains("uniqueCount=\"1\""));
		String data = (String) entries.get("xl/worksheets/sheet1.xml");
		// t="s" marks a shared-string cell whose v is an index into the table. Row 0, column 0 is
		// A1 and row 1, column 0 is A2, and both point at entry 0. The number at row 0, column 1
		// is B1.
		assertTrue(data.contains("<c r=\"A1\" t=\"s\"><v>0</v></c>"));
		assertTrue(data.contains("<c r=\"A2\" t=\"s\"><v>0</v></c>"));
		assertTrue(data.contains("r=\"B1\""));
	}

	/** an empty workbook still gets a sheet */
	@Test
	public void emptyWorkbookGetsSheet() throws Exception {
		// No sheet is added before output.
		Workbook book = new Workbook(null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.output(out);
		// Read after output, because output is where the default sheet is added.
		assertEquals(1, book.getSheetSize());
		assertTrue(((String) unzip(out.toByteArray()).get("xl/workbook.xml")).contains("Sheet1"));
	}
}
