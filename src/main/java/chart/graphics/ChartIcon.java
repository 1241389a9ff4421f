package chart.graphics;

/**
 * The icon drawn beside a chart label or a legend entry: a built-in shape (its index in
 * BUILTINICON; BUILTINICON.length means no icon) or an image file, its size, the pen of its
 * border and its fill.
 */
public class ChartIcon
{
	/** The built-in icon shapes, by style. */
	public static final String[] BUILTINICON = {
		"Rectangle", "Circle", "Triangle", "Diamond", "Cross", "Star", "Line", "Arrow", "Image"
	};

	/**
	 * Style 0, the first shape, is the default.
	 */
	private int iconStyle;

	/**
	 * Icons are 10 by 10 until sized otherwise.
	 */
	private int iconWidth = 10;

	private int iconHeight = 10;

	private ChartPenStyle pen = new ChartPenStyle();

	private ChartFillPattern color;

	private String iconFileName;

	public int getIconStyle()
	{
		return iconStyle;
	}

	public void setIconStyle(int iconStyle)
	{
		this.iconStyle = iconStyle;
	}

	public boolean isNoIcon()
	{
		// Any style outside the table means no icon, whether -1 or BUILTINICON.length.
		return iconStyle < 0 || iconStyle >= BUILTINICON.length;
	}

	public int getIconWidth()
	{
		return iconWidth;
	}

	public void setIconWidth(int iconWidth)
	{
		this.iconWidth = iconWidth;
	}

	public int getIconHeight()
	{
		return iconHeight;
	}

	public void setIconHeight(int iconHeight)
	{
		this.iconHeight = iconHeight;
	}

	public ChartPenStyle getPen()
	{
		return pen;
	}

	public void setPen(ChartPenStyle pen)
	{
		this.pen = pen;
	}

	public ChartFillPattern getColor()
	{
		return color;
	}

	public void setColor(ChartFillPattern color)
	{
		this.color = color;
	}

	public String getIconFileName()
	{
		return iconFileName;
	}

	public void setIconFileName(String iconFileName)
	{
		this.iconFileName = iconFileName;
	}
}
