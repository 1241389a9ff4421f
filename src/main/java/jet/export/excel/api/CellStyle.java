package jet.export.excel.api;

/**
 * The look of a cell (font, format, alignment, borders, fill) as the workbook of the sheet
 * registers it. Cells sharing one style share one format record.
 */
public interface CellStyle
{
	/** the number or date format of the cell, in Excel's format codes */
	void setFormat(String format);
}
