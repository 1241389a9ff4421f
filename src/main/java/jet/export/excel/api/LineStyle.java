package jet.export.excel.api;

import java.awt.Color;

/**
 * A line (a border of a picture, shape or chart part): its dash style, made by the factory,
 * its colour (null for none) and width in points.
 */
public interface LineStyle
{
	/**
	 * A null colour means no line at all, whatever the width.
	 */
	void setColor(Color color);

	void setWidth(double width);
}
