package jet.export.rtf.reLayout;

/**
 * A rectangle of the grid: its place and size, the object drawn in it (null for an empty
 * cell) and the table cell it belongs to. mergedLeft marks a rectangle merged into the one on
 * its left; runStart starts and inRun continues a run merged downwards.
 */
class ObjectRect
{
	int x;
	int y;
	int w;
	int h;
	Object object;
	TableCellInfo cell;
	boolean mergedLeft;
	boolean runStart;
	boolean inRun;

	ObjectRect(int x, int y, int w, int h, Object object, TableCellInfo cell)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.object = object;
		this.cell = cell;
	}

	/** the same place, object and cell, without the merge marks */
	ObjectRect copy()
	{
		// Merge marks come back false, so the copy can be merged again. The object and cell are
		// the same references, not copies.
		return new ObjectRect(x, y, w, h, object, cell);
	}
}
