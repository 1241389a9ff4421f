package jet.export.pdf;

import java.awt.Color;
import java.util.Vector;

/**
 * How a run of text is drawn: color, font and whether the font is embedded (fontStyle), the
 * underline and strikethrough (each with its line type and color), the horizontal alignment, the
 * right padding of right aligned text in points and the baseline offset (the ascent) from the top
 * of the line. A style cached for a template lists the codes of the properties a formula may
 * change per field (propsChangedBy).
 */
class ExportTextStyle {
	Color color;
	Color foreColor;
	PDFFont font;
	/** whether the font is embedded in the document */
	boolean fontStyle;
	boolean fontFlag;
	boolean underline;
	int underlineType;
	Color underlineColor;
	boolean strikethrough;
	int strikethroughType;
	Color strikethroughColor;
	int alignment;
	float rightPadding;
	int baselineOffset;
	private Vector propsChangedBy;

	ExportTextStyle(Color color, PDFFont font, boolean embedded) {
		// color and foreColor are always set to the same value, as are fontStyle and fontFlag.
		setFont(color, font, embedded);
	}

	ExportTextStyle(ExportTextStyle s) {
		color = s.color;
		foreColor = s.foreColor;
		font = s.font;
		fontStyle = s.fontStyle;
		fontFlag = s.fontFlag;
		underline = s.underline;
		underlineType = s.underlineType;
		underlineColor = s.underlineColor;
		strikethrough = s.strikethrough;
		strikethroughType = s.strikethroughType;
		strikethroughColor = s.strikethroughColor;
		alignment = s.alignment;
		rightPadding = s.rightPadding;
		baselineOffset = s.baselineOffset;
		// The list is shared with the style copied, so codes added to either afterwards show in
		// both, unless it is still null.
		propsChangedBy = s.propsChangedBy;
	}

	void setFont(Color color, PDFFont font, boolean embedded) {
		this.color = color;
		this.foreColor = color;
		this.font = font;
		this.fontStyle = embedded;
		this.fontFlag = embedded;
	}

	/**
	 * Both colour fields change together, as they do in setFont.
	 */
	void setForeColor(Color color) {
		this.color = color;
		this.foreColor = color;
	}

	void setUnderline(boolean underline, int type, Color color) {
		this.underline = underline;
		this.underlineType = type;
		this.underlineColor = color;
	}

	void setUnderlineColor(Color color) {
		underlineColor = color;
	}

	void setStrikethrough(boolean strikethrough, int type, Color color) {
		this.strikethrough = strikethrough;
		this.strikethroughType = type;
		this.strikethroughColor = color;
	}

	void setStrikethroughColor(Color color) {
		strikethroughColor = color;
	}

	void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	void setRightPadding(float padding) {
		rightPadding = padding;
	}

	/**
	 * The ascent is measured down from the top of the line, so text at y 100 with an ascent of 9
	 * has its baseline at 109.
	 */
	void setAscent(int ascent) {
		baselineOffset = ascent;
	}

	Vector getPropsChangedBy() {
		return propsChangedBy;
	}

	void addPropsChangedBy(int code) {
		if (propsChangedBy == null)
			propsChangedBy = new Vector();
		// Duplicates are kept out, so adding the same code twice lists it once.
		Integer c = new Integer(code);
		if (!propsChangedBy.contains(c))
			propsChangedBy.addElement(c);
	}
}
