package jet.export.rtf.reLayout;

import java.awt.Color;

/**
 * The look of a table row in the grid: background I, border colour Z, border widths left C,
 * top B, right D and bottom F.
 */
class TableRowInfo
{
	Color I;
	Color Z;
	int C;
	int B;
	int D;
	int F;
}
