package jet.export.excel.api;

import java.awt.Color;

/**
 * A gradient fill, made by the factory from its direction, with its colour stops.
 */
public interface GradientInfo extends FillInfo
{
	/**
	 * @param color the colour at the stop
	 * @param transparency its transparency in percent
	 * @param position where the stop is, in percent of the way
	 */
	void addGradientStop(Color color, int transparency, int position);
}
