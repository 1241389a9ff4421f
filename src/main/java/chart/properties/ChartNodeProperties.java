/*
 * Holds the node drawing settings as plain fields with unchecked getter and setter pairs. Colors
 * are kept as the given java.awt.Color objects, which cannot be changed after creation. Every
 * field starts at its Java default: colors null, flags false, numbers zero.
 */
package chart.properties;

import java.awt.Color;

/**
 * How the nodes of one line of a line chart are drawn: the node shape (style) and size in
 * pixels, the fill of normal points with its transparency, the fills of the lowest and highest
 * points when customized, and the color, transparency, style and thickness of the node border.
 */
public class ChartNodeProperties
{
	private int shapeStyle;

	/**
	 * Width and height are set separately, so a node need not be square; both start at 0.
	 */
	private int shapeWidth;

	private int shapeHeight;

	/**
	 * Null until set, as are the low, high and border colors.
	 */
	private Color nFillClr;

	/**
	 * Each custom-fill flag starts false and is stored apart from its color, so a color can be set
	 * while its flag stays false.
	 */
	private boolean cusNFill;

	/**
	 * Transparency values are floats with no range check, starting at 0.0f.
	 */
	private float nFillClrTrans;

	private Color lFillClr;

	private boolean cusLFill;

	private Color hFillClr;

	private boolean cusHFill;

	private Color borderClr;

	private float borderClrTrans;

	private int borderStyle;

	/**
	 * Border thickness is an int, unlike the float transparencies, and starts at 0.
	 */
	private int borderThickness;

	public int getShapeStyle()
	{
		return shapeStyle;
	}

	public void setShapeStyle(int shapeStyle)
	{
		this.shapeStyle = shapeStyle;
	}

	public int getShapeWidth()
	{
		return shapeWidth;
	}

	public void setShapeWidth(int shapeWidth)
	{
		this.shapeWidth = shapeWidth;
	}

	public int getShapeHeight()
	{
		return shapeHeight;
	}

	public void setShapeHeight(int shapeHeight)
	{
		this.shapeHeight = shapeHeight;
	}

	public Color getNFillClr()
	{
		return nFillClr;
	}

	public void setNFillClr(Color nFillClr)
	{
		this.nFillClr = nFillClr;
	}

	public boolean isCusNFill()
	{
		return cusNFill;
	}

	public void setCusNFill(boolean cusNFill)
	{
		this.cusNFill = cusNFill;
	}

	public float getNFillClrTrans()
	{
		return nFillClrTrans;
	}

	public void setNFillClrTrans(float nFillClrTrans)
	{
		this.nFillClrTrans = nFillClrTrans;
	}

	public Color getLFillClr()
	{
		return lFillClr;
	}

	public void setLFillClr(Color lFillClr)
	{
		this.lFillClr = lFillClr;
	}

	public boolean isCusLFill()
	{
		return cusLFill;
	}

	public void setCusLFill(boolean cusLFill)
	{
		this.cusLFill = cusLFill;
	}

	public Color getHFillClr()
	{
		return hFillClr;
	}

	public void setHFillClr(Color hFillClr)
	{
		this.hFillClr = hFillClr;
	}

	public boolean isCusHFill()
	{
		return cusHFill;
	}

	public void setCusHFill(boolean cusHFill)
	{
		this.cusHFill = cusHFill;
	}

	public Color getBorderClr()
	{
		return borderClr;
	}

	public void setBorderClr(Color borderClr)
	{
		this.borderClr = borderClr;
	}

	public float getBorderClrTrans()
	{
		return borderClrTrans;
	}

	public void setBorderClrTrans(float borderClrTrans)
	{
		this.borderClrTrans = borderClrTrans;
	}

	public int getBorderStyle()
	{
		return borderStyle;
	}

	public void setBorderStyle(int borderStyle)
	{
		this.borderStyle = borderStyle;
	}

	public int getBorderThickness()
	{
		return borderThickness;
	}

	public void setBorderThickness(int borderThickness)
	{
		this.borderThickness = borderThickness;
	}
}
