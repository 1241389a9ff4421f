package chart.properties;

import chart.graphics.ChartBackground;
import chart.graphics.ChartFillPattern;

/**
 * The wall (or the floor) of a 3D chart: its background, and the fill of its bound (null for none).
 */
public class ChartWallProperties
{
	private ChartBackground background = new ChartBackground();

	/**
	 * Null by default, so a wall has no bound fill until one is set.
	 */
	private ChartFillPattern boundFillPattern;

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public ChartFillPattern getBoundFillPattern()
	{
		return boundFillPattern;
	}

	public void setBoundFillPattern(ChartFillPattern boundFillPattern)
	{
		this.boundFillPattern = boundFillPattern;
	}
}
