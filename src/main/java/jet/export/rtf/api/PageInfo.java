/*
 * Holds the paper of one RTF page as values fixed when it is made: width, height and four margins
 * in twips and a background color, read back through getters and never changed.
 */
package jet.export.rtf.api;

import java.awt.Color;

/**
 * The paper of an RTF page: its size and margins in twips and its background color.
 */
public class PageInfo {
	private int width, height;
	private int leftMargin, topMargin, rightMargin, bottomMargin;
	private Color backGround;

	/**
	 * Keeps the values as given, with no check that the margins fit inside the size; a null
	 * background stays null.
	 */
	public PageInfo(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin,
			Color backGround) {
		this.width = width;
		this.height = height;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
		this.backGround = backGround;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public Color getBackGround() {
		return backGround;
	}
}
