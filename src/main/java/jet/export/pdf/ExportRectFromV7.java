package jet.export.pdf;

import java.awt.Color;
import java.util.Vector;

/**
 * The box of a field as drawn on a PDF page: background, border (width in points, the line style
 * of each side: 0 top, 1 left, 2 bottom, 3 right, and the sum of the styles, 0 for no border),
 * border color, fill pattern, shadow and whether its links are made. A box cached for a template
 * lists the codes of the properties a formula may change per field (propsChangedBy).
 */
class ExportRectFromV7 {
	Color backgroundColor;
	float borderWidth;
	int[] borderStyle;
	Color borderColor;
	int borderCount;
	int patternStyle;
	boolean hasShadow;
	boolean shadowed;
	Color shadowColor;
	boolean hasLinks;
	private Vector propsChangedBy;

	ExportRectFromV7(Color backgroundColor, float borderWidth, int[] borderStyle, Color borderColor, int borderCount,
			int patternStyle) {
		this.backgroundColor = backgroundColor;
		this.borderWidth = borderWidth;
		this.borderStyle = borderStyle;
		this.borderColor = borderColor;
		this.borderCount = borderCount;
		this.patternStyle = patternStyle;
	}

	ExportRectFromV7(ExportRectFromV7 r) {
		// The borderStyle array is shared, not copied, so changing an element changes both boxes.
		this(r.backgroundColor, r.borderWidth, r.borderStyle, r.borderColor, r.borderCount, r.patternStyle);
		hasShadow = r.hasShadow;
		shadowed = r.shadowed;
		shadowColor = r.shadowColor;
		hasLinks = r.hasLinks;
		// The list is shared, so codes added to either box afterwards show in both. If it is still
		// null, each box later makes a list of its own.
		propsChangedBy = r.propsChangedBy;
	}

	void setShadow(boolean shadow, Color color) {
		setHasShadow(shadow);
		shadowColor = color;
	}

	/**
	 * hasShadow and shadowed are always set together.
	 */
	void setHasShadow(boolean shadow) {
		hasShadow = shadow;
		shadowed = shadow;
	}

	void setShadowColor(Color color) {
		shadowColor = color;
	}

	void setBorderColor(Color color) {
		borderColor = color;
	}

	void setBorderWidth(float width) {
		borderWidth = width;
	}

	void setBorderStyle(int[] styles) {
		borderStyle = styles;
	}

	void setBorderCount(int count) {
		borderCount = count;
	}

	void setBackground(Color color) {
		backgroundColor = color;
	}

	void setEnablelink(boolean enable) {
		hasLinks = enable;
	}

	Vector getPropsChangedBy() {
		return propsChangedBy;
	}

	void addPropsChangedBy(int code) {
		// The list is made on the first code and duplicates are kept out, so adding 3, 5, 3 gives
		// [3, 5].
		if (propsChangedBy == null)
			propsChangedBy = new Vector();
		Integer c = new Integer(code);
		if (!propsChangedBy.contains(c))
			propsChangedBy.addElement(c);
	}
}
