package jet.export.excel.api;

import java.awt.Color;

/**
 * The look of a cell (font, format, alignment and wrap, borders, fill) as the workbook of the sheet
 * registers it. Cells sharing one style share one format record.
 */
public interface CellStyle
{
	/** the number or date format of the cell, in Excel's format codes */
	void setFormat(String format);

	/** the colour of the text, null for the workbook's default */
	Color getForeground();

	/** the fill of the cell, null for none */
	Color getBackground();

	/** whether the text of the cell wraps */
	boolean isWrap();
}
