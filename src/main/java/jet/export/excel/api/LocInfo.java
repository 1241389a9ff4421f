package jet.export.excel.api;

/**
 * Where a picture, shape or chart sits on a sheet: the cells of its top left and bottom right
 * corners, each with an offset in pixels into that cell.
 */
public interface LocInfo
{
	/**
	 * The rows and columns of the corners; the bottom and right ones hold the far corner.
	 */
	int getTop();

	int getLeft();

	int getBottom();

	int getRight();

	void setTop(int row);

	void setBottom(int row);

	void setRight(int col);

	/**
	 * Offsets are in pixels into the corner cell, so they depend on that cell's size.
	 */
	void setTopOffset(int pixels);

	void setLeftOffset(int pixels);

	void setBottomOffset(int pixels);

	void setRightOffset(int pixels);
}
