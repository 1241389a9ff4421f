package jet.export.excel.type1;

import java.io.IOException;

import jet.datastream.DSDBField;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkBook;

/**
 * Fills the sheets of the workbook of an Excel export of the first type: it knows the workbook
 * and the sheet being filled, and gives a cell the style of the field it shows, which the
 * concrete maker builds in the workbook's own form.
 */
public abstract class ExcelSheetMaker
{
	protected ExcelFactory excelFactory;
	/** the name of the sheet being filled */
	protected String currentSheetName;

	public ExcelSheetMaker(ExcelFactory excelFactory)
	{
		// currentSheetName stays null until a concrete maker sets it.
		this.excelFactory = excelFactory;
	}

	public ExcelWorkBook getWorkBook()
	{
		// The workbook is asked of the factory each time, so the maker holds none of its own.
		return excelFactory.getWorkBook();
	}

	public String getCurrentSheetName()
	{
		return currentSheetName;
	}

	/** the style of a cell showing the field: its font, colors, alignment and borders */
	public abstract CellStyle createCellStyle(DSDBField field) throws IOException;
}
