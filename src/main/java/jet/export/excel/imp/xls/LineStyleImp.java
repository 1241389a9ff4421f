package jet.export.excel.imp.xls;

import java.awt.Color;

import jet.export.excel.api.LineStyle;

/**
 * A line of a picture, shape or chart part in a BIFF workbook: the drawing's dash style
 * (0 solid, 2 dot, 6 dash, 8 long dash, ...), the colour (null for no line) and the width in
 * points.
 */
public class LineStyleImp implements LineStyle
{
	private short style;
	/**
	 * Black by default. Set it to null for no line, which ImgInfo turns into no border.
	 */
	private Color color = Color.black;
	/**
	 * 0 until setWidth is called.
	 */
	private double width;

	public LineStyleImp(int style)
	{
		this.style = (short)style;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	public void setWidth(double width)
	{
		this.width = width;
	}

	public double getWidth()
	{
		return width;
	}

	public short getStyle()
	{
		return style;
	}
}
