package chart.graphics;

/**
 * The background of a part of a chart (its platform, paper, labels, legend): its fill, the pen
 * and style of its border (0 none, 1 solid, 2 raised, 3 lowered, 4 shadow) and the room left
 * inside the border on each side.
 */
public class ChartBackground
{
	public static final int BORDER_NONE = 0;
	public static final int BORDER_SOLID = 1;
	public static final int BORDER_RAISED = 2;
	public static final int BORDER_LOWERED = 3;
	public static final int BORDER_SHADOW = 4;

	/**
	 * Null until a fill is set.
	 */
	private ChartFillPattern fillPattern;

	/**
	 * A pen is always present unless setPen is given null, so the border pen can be read without a
	 * check.
	 */
	private ChartPenStyle borderPen = new ChartPenStyle();

	private int borderStyle = BORDER_NONE;

	private int left;

	private int right;

	private int top;

	private int bottom;

	public ChartFillPattern getFillPattern()
	{
		return fillPattern;
	}

	public void setFillPattern(ChartFillPattern fillPattern)
	{
		this.fillPattern = fillPattern;
	}

	public ChartPenStyle getPen()
	{
		return borderPen;
	}

	public void setPen(ChartPenStyle borderPen)
	{
		this.borderPen = borderPen;
	}

	public int getBorderStyle()
	{
		return borderStyle;
	}

	public void setBorderStyle(int borderStyle)
	{
		this.borderStyle = borderStyle;
	}

	public int getLeft()
	{
		return left;
	}

	public int getRight()
	{
		return right;
	}

	public int getTop()
	{
		return top;
	}

	public int getBottom()
	{
		return bottom;
	}

	/**
	 * The order is left, right, top, bottom, unlike java.awt.Insets, which takes top, left,
	 * bottom, right.
	 */
	public void setInsets(int left, int right, int top, int bottom)
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
