package jet.export.excel.api;

import java.awt.Color;

/**
 * A fill with a pattern, made by the factory from the pattern's index, in two colours.
 */
public interface PatternFillInfo extends FillInfo
{
	/**
	 * The pattern is fixed when it is made; only its two colours are set here.
	 */
	void setForeColor(Color color);

	void setBackColor(Color color);
}
