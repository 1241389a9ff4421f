package chart.graphics;

/**
 * How the line of one value of a line chart is drawn: its curve type, its pen style and its
 * width in pixels.
 */
public class ChartLineStyle
{
	private int cureType;

	private int penStyleType;

	private int penWidth;

	/**
	 * Stores the three numbers as given; this class neither checks their range nor changes them
	 * after construction.
	 */
	public ChartLineStyle(int cureType, int penStyleType, int penWidth)
	{
		this.cureType = cureType;
		this.penStyleType = penStyleType;
		this.penWidth = penWidth;
	}

	public int getCureType()
	{
		return cureType;
	}

	public int getPenStyleType()
	{
		return penStyleType;
	}

	public int getPenWidth()
	{
		return penWidth;
	}
}
