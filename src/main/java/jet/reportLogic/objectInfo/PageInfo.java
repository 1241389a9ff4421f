/*
 * Holds the page settings copied from a page panel by set: the type and orientation as their text,
 * and the width, height and four margins as the unit values of the panel's measures. Until set is
 * called, the texts are null and the numbers are 0.
 */
package jet.reportLogic.objectInfo;

import jet.report.JetRptPagePanel;

/**
 * The page of a banded object: its type, orientation, size and margins.
 */
public class PageInfo {

	private String pageType;
	private String orientation;
	private int width;
	private int height;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;

	/**
	 * Takes the settings of the page panel.
	 */
	public void set(JetRptPagePanel page) {
		// Fields are copied one after another, so a null panel or a null measure throws and leaves
		// the fields already copied in place.
		pageType = page.pageType.toString();
		orientation = page.pageOrient.toString();
		width = page.width.getUnit();
		height = page.height.getUnit();
		leftMargin = page.leftmargin.getUnit();
		rightMargin = page.rightmargin.getUnit();
		topMargin = page.topmargin.getUnit();
		bottomMargin = page.bottommargin.getUnit();
	}

	public String getPageType() {
		return pageType;
	}

	public String getOrientation() {
		return orientation;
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

	public int getRightMargin() {
		return rightMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}
}
