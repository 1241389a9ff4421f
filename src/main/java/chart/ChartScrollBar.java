package chart;

/**
 * The window of categories a scrolling chart shows: the first category shown and how many are
 * shown at once.
 */
public class ChartScrollBar
{
	private int start;

	private int count;

	/**
	 * Starts true, so a new window is laid out on the paper's first locate.
	 */
	private boolean locate = true;

	public ChartScrollBar(int start, int count)
	{
		this.start = start;
		this.count = count;
	}

	/** The index of the first category shown. */
	public int showScrollLabelStart()
	{
		return start;
	}

	/** The number of categories shown. */
	public int showScrollLabelCount()
	{
		return count;
	}

	/**
	 * Moves the window; the number of categories shown stays the same.
	 */
	public void setStart(int start)
	{
		this.start = start;
	}

	/** Whether the paper lays the window out again on its next locate. */
	public boolean isLocate()
	{
		return locate;
	}

	public void setLocate(boolean locate)
	{
		this.locate = locate;
	}
}
