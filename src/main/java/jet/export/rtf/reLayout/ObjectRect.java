package jet.export.rtf.reLayout;

/**
 * A rectangle of the grid: its place and size, the object I drawn in it (null for an empty
 * cell) and the table cell Z it belongs to. F marks a rectangle merged into the one on its
 * left; D starts and B continues a run merged downwards.
 */
class ObjectRect
{
	int x;
	int y;
	int w;
	int h;
	Object I;
	TableCellInfo Z;
	boolean F;
	boolean D;
	boolean B;

	ObjectRect(int x, int y, int w, int h, Object object, TableCellInfo cell)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.I = object;
		this.Z = cell;
	}

	/** the same place, object and cell, without the merge marks */
	ObjectRect copy()
	{
		return new ObjectRect(x, y, w, h, I, Z);
	}
}
