package chart.properties;

import chart.graphics.ChartBackground;
import chart.graphics.ChartIcon;
import chart.graphics.ChartTextStyle;

/**
 * The settings of a label of a chart (a title, or the entries of a legend): its margins, its
 * background, its text (plain, or type 1 a formula) in a text style and alignment, and an icon
 * beside it with its alignment and the gap between them.
 */
public class ChartLabelProperties
{
	private float topMargin;

	private float leftMargin;

	private float rightMargin;

	private float bottomMargin;

	/**
	 * Background, text style and icon start as fresh objects, so their getters return non-null
	 * until a setter passes null. The setters store the reference they are given, so later changes
	 * to that object show here.
	 */
	private ChartBackground background = new ChartBackground();

	/**
	 * Null until set.
	 */
	private String text;

	private ChartTextStyle textStyle = new ChartTextStyle();

	/**
	 * Both alignments default to 0 until set. They are stored as given, with no range check.
	 */
	private int textAlignment;

	private int iconAlignment;

	private float iconTextGap;

	private ChartIcon icon = new ChartIcon();

	/**
	 * Defaults to 0. Per the class comment, only type 1 marks the text as a formula, so the text
	 * is plain until this is set to 1.
	 */
	private int titleType;

	public float getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(float topMargin)
	{
		this.topMargin = topMargin;
	}

	public float getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(float leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	public float getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(float rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public float getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public ChartTextStyle getTextStyle()
	{
		return textStyle;
	}

	public void setTextStyle(ChartTextStyle textStyle)
	{
		this.textStyle = textStyle;
	}

	public int getTextAlignment()
	{
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment)
	{
		this.textAlignment = textAlignment;
	}

	public int getIconAlignment()
	{
		return iconAlignment;
	}

	public void setIconAlignment(int iconAlignment)
	{
		this.iconAlignment = iconAlignment;
	}

	public float getIconTextGap()
	{
		return iconTextGap;
	}

	public void setIconTextGap(float iconTextGap)
	{
		this.iconTextGap = iconTextGap;
	}

	public ChartIcon getIcon()
	{
		return icon;
	}

	public void setIcon(ChartIcon icon)
	{
		this.icon = icon;
	}

	public int getTitleType()
	{
		return titleType;
	}

	public void setTitleType(int titleType)
	{
		this.titleType = titleType;
	}
}
