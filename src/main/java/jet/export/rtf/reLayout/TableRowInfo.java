package jet.export.rtf.reLayout;

import java.awt.Color;

/**
 * The look of a table row in the grid: background, border colour and border widths.
 */
class TableRowInfo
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
}
