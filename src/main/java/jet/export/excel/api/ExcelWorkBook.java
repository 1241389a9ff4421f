package jet.export.excel.api;

import java.awt.Color;
import java.io.OutputStream;

/**
 * A workbook being built by an export: its sheets, the colours its cells use, and its output.
 */
public interface ExcelWorkBook
{
	/** adds a sheet made by the factory; sheets keep the order they are added in */
	void addSheet(ExcelWorkSheet sheet) throws DocumentException;

	/** the sheet at a zero-based position, or null past the last one */
	ExcelWorkSheet getSheet(int index) throws DocumentException;

	/** the sheet with a name or title, matched ignoring case, or null */
	ExcelWorkSheet getSheet(String name) throws DocumentException;

	/**
	 * The count of sheets added; getSheet by index returns null from this count on.
	 */
	int getSheetSize();

	/** notes a colour a cell will use, so the palette can hold it */
	void registerColor(Color color);

	/** called once all colours are registered, before cells are styled */
	void registerFinished();

	/**
	 * Writes the whole workbook to the stream; call it before free, which ends all use of the
	 * workbook.
	 */
	void output(OutputStream out) throws DocumentException;

	/** releases the temp files and records; the workbook cannot be used afterwards */
	void free() throws DocumentException;
}
