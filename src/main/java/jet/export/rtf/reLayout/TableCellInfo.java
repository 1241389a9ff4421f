package jet.export.rtf.reLayout;

import java.awt.Color;

import jet.datastream.DSTableCell;

/**
 * The look of a table cell in the grid: background I, border colour Z, border widths left C,
 * top B, right D and bottom F, and the cell J itself.
 */
class TableCellInfo
{
	Color I;
	Color Z;
	int C;
	int B;
	int D;
	int F;
	DSTableCell J;
}
