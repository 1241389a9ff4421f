package jet.export.rtf.reLayout;

import java.awt.Color;

import jet.datastream.DSTableCell;

/**
 * The look of a table cell in the grid: background, border colour and border widths, and the
 * cell itself.
 */
class TableCellInfo
{
	Color background;
	Color borderColor;
	/**
	 * Fields are set directly; until then colors are null and widths 0.
	 */
	int leftWidth;
	int topWidth;
	int rightWidth;
	int bottomWidth;
	DSTableCell tableCell;
}
