package chart.properties;

import chart.graphics.ChartBackground;

/**
 * The wall (or the floor) of a 3D chart: its background, and its thickness in pixels.
 */
public class ChartWallProperties
{
	private ChartBackground background = new ChartBackground();

	private int thickness;

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public int getThickness()
	{
		return thickness;
	}

	public void setThickness(int thickness)
	{
		this.thickness = thickness;
	}
}
