/*
 * An immutable record of one conditional format: the constructor sets every field once, and the
 * getters only return them, with no setters or defaults beyond what the caller passes.
 */
package jet.reportLogic.objectInfo;

import jet.dataengine.api.expression.IExpression;

/**
 * One conditional format: the condition, and the borders, font and colours it gives.
 */
public class ConditionalFormatInfo {

	private IExpression expression;
	private String topBorder;
	private String bottomBorder;
	private String leftBorder;
	private String rightBorder;
	private String fontFace;
	private int fontSize;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private String fontColor;
	private String bgColor;

	/**
	 * All four borders, the font face and both colours are Strings taken by position, so swapping
	 * two of them still compiles; keep the order top, bottom, left, right, then the font values,
	 * then the font colour before the background colour.
	 */
	public ConditionalFormatInfo(IExpression expression, String topBorder, String bottomBorder, String leftBorder,
			String rightBorder, String fontFace, int fontSize, boolean bold, boolean italic, boolean underline,
			String fontColor, String bgColor) {
		this.expression = expression;
		this.topBorder = topBorder;
		this.bottomBorder = bottomBorder;
		this.leftBorder = leftBorder;
		this.rightBorder = rightBorder;
		this.fontFace = fontFace;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
	}

	public IExpression getExpression() {
		return expression;
	}

	public String getTopBorder() {
		return topBorder;
	}

	public String getBottomBorder() {
		return bottomBorder;
	}

	public String getLeftBorder() {
		return leftBorder;
	}

	public String getRightBorder() {
		return rightBorder;
	}

	public String getFontFace() {
		return fontFace;
	}

	public int getFontSize() {
		return fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public String getFontColor() {
		return fontColor;
	}

	public String getBgColor() {
		return bgColor;
	}
}
