/*
 * Carries a box from where an HTML exporter measures it to where it writes it; each value is set
 * once in the constructor and only read after.
 */
package jet.export.util;

import java.awt.Color;

/**
 * A box as the HTML exporters place it: its position in pixels, background and four border
 * lines (null for none).
 */
public class ExpRect {
	private int x;
	private int y;
	private Color bgColor;
	private ExpLineStyle topBorder;
	private ExpLineStyle leftBorder;
	private ExpLineStyle bottomBorder;
	private ExpLineStyle rightBorder;

	/**
	 * Borders are taken in the order top, left, bottom, right, not in CSS's clockwise order, so
	 * callers must pass them in this order.
	 */
	public ExpRect(int x, int y, Color bgColor, ExpLineStyle topBorder, ExpLineStyle leftBorder,
			ExpLineStyle bottomBorder, ExpLineStyle rightBorder) {
		this.x = x;
		this.y = y;
		this.bgColor = bgColor;
		this.topBorder = topBorder;
		this.leftBorder = leftBorder;
		this.bottomBorder = bottomBorder;
		this.rightBorder = rightBorder;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public ExpLineStyle getTopBorder() {
		return topBorder;
	}

	public ExpLineStyle getLeftBorder() {
		return leftBorder;
	}

	public ExpLineStyle getBottomBorder() {
		return bottomBorder;
	}

	public ExpLineStyle getRightBorder() {
		return rightBorder;
	}
}
