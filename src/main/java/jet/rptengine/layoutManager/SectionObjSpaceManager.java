package jet.rptengine.layoutManager;

/**
 * Keeps the space of one layout container: its origin, its size, the flow position reached by the
 * flow children, and the largest box covered by the results placed so far (flow and absolute).
 * Flow positions and boxes are relative to the container origin.
 */
public class SectionObjSpaceManager
{
	private int x;
	private int y;
	private int containerWidth;
	private int containerHeight;
	private int flowPosition;
	private int maxWidth;
	private int maxHeight;

	public SectionObjSpaceManager()
	{
	}

	/**
	 * Starts a new space at (x, y) of width by height, with nothing placed yet.
	 */
	public void init(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.containerWidth = width;
		this.containerHeight = height;
		this.flowPosition = 0;
		this.maxWidth = 0;
		this.maxHeight = 0;
	}

	/**
	 * Gives the container a new size and forgets what was placed, keeping its origin.
	 */
	public void rollbackSpace(int width, int height)
	{
		// Keeps x and y; only the size changes, and the flow position and largest box start again
		// at 0.
		init(x, y, width, height);
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getContainerWidth()
	{
		return containerWidth;
	}

	public int getContainerHeight()
	{
		return containerHeight;
	}

	/**
	 * The y, relative to the container, where the next flow child starts.
	 */
	public int getFlowPosition()
	{
		return flowPosition;
	}

	/**
	 * Moves the flow position down by height. The largest box grows to the new position.
	 */
	public void setFlowPosition(int height)
	{
		// The height is added, not set: at flow position 50, a call with 30 leaves it at 80 and
		// the box at least 80 high.
		flowPosition += height;
		if (flowPosition > maxHeight)
			maxHeight = flowPosition;
	}

	/**
	 * Records the right and bottom edges of a placed result, so the largest box covers it.
	 */
	public void setABSInfo(int right, int bottom)
	{
		// Each edge only grows the box, so a result inside the box already covered leaves it as it
		// is.
		if (right > maxWidth)
			maxWidth = right;
		if (bottom > maxHeight)
			maxHeight = bottom;
	}

	/**
	 * The remaining height below the flow position, never negative.
	 */
	public int getRemainHeight()
	{
		// A container of MAX_VALUE height (logic page, invisible object) has no bottom.
		if (containerHeight == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		// For example, a height of 100 with the flow position at 120 gives -20, reported as 0.
		int h = containerHeight - flowPosition;
		return h < 0 ? 0 : h;
	}

	/**
	 * {width, height} of the largest box covered by the results placed so far.
	 */
	public int[] getMaxBox()
	{
		// A new array on each call, so writing to it does not change this manager.
		return new int[] { maxWidth, maxHeight };
	}
}
