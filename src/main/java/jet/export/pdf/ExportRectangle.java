package jet.export.pdf;

import java.awt.Color;

import jet.export.util.BorderProperties;
import jet.export.util.FillPatternProperties;

/**
 * The box of an object drawn on a PDF page: its bounds, fill color or pattern, the border of
 * each side (null for none), the round joint of its borders, and its shadow on the right and
 * bottom.
 */
class ExportRectangle {
	Box box;
	Box bounds;
	Color fillColor;
	FillPatternProperties fillPattern;
	ExportLineStyle topBorder, leftBorder, bottomBorder, rightBorder;
	/**
	 * By default there is no joint and the corners are square.
	 */
	int borderJoint = BorderProperties.BORDERJOINT_NONE;
	/** the radius of the round corners, in points, and their diameter */
	float roundJointRadius, arcSize;
	boolean hasBottomShadow, hasRightShadow;
	boolean bottomShadowInset, rightShadowInset;
	Color shadowColor;
	int shadowWidth;

	ExportRectangle(Box box, Color fillColor) {
		this.box = box;
		// bounds starts as the same object as box, so moving box moves bounds until bounds is
		// replaced.
		this.bounds = box;
		this.fillColor = fillColor;
	}

	/** a copy with a box of its own */
	ExportRectangle(ExportRectangle r) {
		box = new Box(r.box);
		// The copy keeps that sharing: if bounds was the box, the copy's bounds is its own new
		// box; otherwise bounds is copied separately.
		bounds = r.bounds == r.box ? box : new Box(r.bounds);
		fillColor = r.fillColor;
		fillPattern = r.fillPattern;
		// Border styles, the fill pattern and the shadow colour are shared with the rectangle
		// copied, not duplicated.
		topBorder = r.topBorder;
		leftBorder = r.leftBorder;
		bottomBorder = r.bottomBorder;
		rightBorder = r.rightBorder;
		borderJoint = r.borderJoint;
		roundJointRadius = r.roundJointRadius;
		arcSize = r.arcSize;
		hasBottomShadow = r.hasBottomShadow;
		hasRightShadow = r.hasRightShadow;
		bottomShadowInset = r.bottomShadowInset;
		rightShadowInset = r.rightShadowInset;
		shadowColor = r.shadowColor;
		shadowWidth = r.shadowWidth;
	}

	void setTopBorder(ExportLineStyle s) {
		topBorder = s;
	}

	void setLeftBorder(ExportLineStyle s) {
		leftBorder = s;
	}

	void setBottomBorder(ExportLineStyle s) {
		bottomBorder = s;
	}

	void setRightBorder(ExportLineStyle s) {
		rightBorder = s;
	}

	/**
	 * @param bottom whether the shadow is drawn along the bottom
	 * @param right whether it is drawn along the right side
	 * @param bottomInset whether the bottom shadow starts one shadow width in from the left
	 * @param rightInset whether the right shadow starts one shadow width down from the top
	 */
	void setShadow(boolean bottom, boolean right, boolean bottomInset, boolean rightInset, Color color, int width) {
		hasBottomShadow = bottom;
		hasRightShadow = right;
		bottomShadowInset = bottomInset;
		rightShadowInset = rightInset;
		shadowColor = color;
		shadowWidth = width;
	}

	void setBorderJoint(int joint) {
		borderJoint = joint;
	}

	void setRoundJointRadius(float radius) {
		roundJointRadius = radius;
		// Setting the radius here keeps arcSize at its diameter, so a radius of 4 gives an arcSize
		// of 8. Setting roundJointRadius directly would leave the two out of step.
		arcSize = radius * 2;
	}

	void setFillPatternProperties(FillPatternProperties p) {
		fillPattern = p;
	}
}
