/*
 * Stores a rectangle's position and size together with per-side border settings, background,
 * shadow, row and column spans and merge state for table export. Each side's style, width and
 * color sit in three four-slot arrays, and a separate flag per side records whether that border
 * was set. copyTo copies this state into another instance, which is how a CellWrapper becomes a
 * RectCellImp.
 */
package jet.export.relayout.table.imp;

import java.awt.Color;

import jet.export.relayout.table.Constants;

class RectInfo implements Constants
{
private boolean topBorderSet, bottomBorderSet, leftBorderSet, rightBorderSet;
// indexes: 0 top, 1 left, 2 bottom, 3 right
private int[] borderStyles = new int[]{0,0,0,0};
/**
 * Widths start at 0 and colors at null until a side is set.
 */
private int[] borderWidths = new int[4];
private Color[] borderColors = new Color[4];


protected int x, y, w, h;

/**
 * Background and shadow color stay null until set.
 */
private Color background = null, shadowColor = null;

private boolean shadow = false;

protected int rowSpan, colSpan;
protected boolean merged = false;

RectInfo(int x, int y, int w, int h)
{
	this.x = x;
	this.y = y;
	this.w = w;
	this.h = h;
	}

	void copyTo(RectInfo rect)
	{
		rect.topBorderSet = topBorderSet;
		rect.bottomBorderSet = bottomBorderSet;
		rect.leftBorderSet = leftBorderSet;
		rect.rightBorderSet = rightBorderSet;
		// Copies the elements into the target's own arrays, so later border changes on one
		// instance do not reach the other; the Color objects themselves are shared.
		System.arraycopy(borderStyles, 0, rect.borderStyles, 0, borderStyles.length);
		System.arraycopy(borderWidths, 0, rect.borderWidths, 0, borderWidths.length);
		System.arraycopy(borderColors, 0, rect.borderColors, 0, borderColors.length);

		rect.x = this.x;
		rect.y = this.y;
		rect.w = this.w;
		rect.h = this.h;
		rect.background = background;
		rect.shadowColor = shadowColor;
		rect.shadow = shadow;

		// The attachedLeft and attachedRight flags are not copied.
		rect.rowSpan = rowSpan;
		rect.colSpan = colSpan;
		rect.merged = merged;
		}

		/**
		 * Returns true if the left border of this cell is set.
		 */
		public boolean hasLeftBorder()
		{return leftBorderSet;}

	
	/**
	 * The left side uses slot 1 of each array.
	 */
	public int getLeftBorderStyle()
	{return borderStyles[1];}

	public int getLeftBorderWidth()
	{return borderWidths[1];}

	public java.awt.Color getLeftBorderColor()
	{return borderColors[1];}

	void setLeftBorder(int style, int width, Color color)
	{
// Setting a side turns its flag on; the getters return the stored values whether or not the flag
// is set.
leftBorderSet = true;
this.borderColors[1] = color;
this.borderWidths[1] = width;
this.borderStyles[1] = style;
}

public boolean hasTopBorder()
{
	return topBorderSet;
	}

public int getTopBorderStyle()
{return borderStyles[0];}

public int getTopBorderWidth()
{return borderWidths[0];}


public Color getTopBorderColor()
{return borderColors[0];}

void setTopBorder(int style, int width, Color color)
{
	topBorderSet = true;
	this.borderColors[0] = color;

this.borderWidths[0] = width;

this.borderStyles[0] = style;
}

public boolean hasRightBorder()
{
	return rightBorderSet;
	}



public int getRightBorderStyle()
{return borderStyles[3];}

public int getRightBorderWidth()
{return borderWidths[3];}

public Color getRightBorderColor()
{return borderColors[3];}

void setRightBorder(int style, int width, Color color)
{
	rightBorderSet = true;
	this.borderColors[3] = color;

this.borderWidths[3] = width;
this.borderStyles[3] = style;
}

public boolean hasBottomBorder()
{
	return this.bottomBorderSet;
	}

public int getBottomBorderStyle()
{return borderStyles[2];}

public int getBottomBorderWidth()
{return borderWidths[2];}

public Color getBottomBorderColor()
{return borderColors[2];}


void setBottomBorder(int style, int width, Color color)
{
	bottomBorderSet = true;
	this.borderColors[2] = color;

this.borderWidths[2] = width;
this.borderStyles[2] = style;
}

/**
 * Marks that the cell is joined to the cell on that side, because an object reaches across the
 * line between them; the borders are kept.
 */
private boolean attachedLeft, attachedRight;
void attachToLeft()
{attachedLeft = true;}
void attachToRight()
{attachedRight = true;}
boolean isAttachedLeft()
{return attachedLeft;}
boolean isAttachedRight()
{return attachedRight;}
/**
 * Only the flag is cleared; style, width and color keep their values, so hasRightBorder becomes
 * false while the getters still return the old ones.
 */
void clearRightBorder()
{rightBorderSet = false;}

/**
 * Like clearRightBorder, this leaves the stored left style, width and color in place.
 */
void clearLeftBorder()
{leftBorderSet = false;}

public int getX()
{return x;}
public int getY()
{return y;}
public int getWidth()
{return w;}
public int getHeight()
{return h;}

void setBackground(Color color) {
background = color;	
}

public boolean hasShadow() 
{
	return this.shadow;
}

void setShadow(boolean shadow) {
	this.shadow = shadow;
}

public Color getShadowColor() 
{
	return this.shadowColor;
}

void setShadowColor(Color shadowColor) 
{
	this.shadowColor = shadowColor;
}

public Color getBackground()
{return background;}

public int getRowSpan()
{return rowSpan;}

void setRowSpan(int span)
{rowSpan = span;}


public int getColSpan()
{return colSpan;}

void setColSpan(int span)
{colSpan = span;}

/**
 * True when marked merged or when spanning more than one row or column; e.g. colSpan 2 with merged
 * false still counts as merged.
 */
public boolean isMerged()
{return merged || colSpan > 1 || rowSpan > 1;}
}
