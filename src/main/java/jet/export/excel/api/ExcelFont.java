package jet.export.excel.api;

import java.awt.Color;

/**
 * A font of chart text, made by the factory from its family and size in points.
 */
public interface ExcelFont
{
	/**
	 * The colour of the text; the family and size are set when the factory makes the font.
	 */
	void setFontColor(Color color);

	void setIsBold(boolean bold);

	void setIsItalic(boolean italic);

	void setIsStruckout(boolean struckout);

	void setIsOutline(boolean outline);

	void setIsShadow(boolean shadow);

	/** 0 none, 1 superscript, 2 subscript */
	void setSuperSubScript(short script);

	/** 0 none, 1 single, 2 double */
	void setUnderline(byte underline);
}
