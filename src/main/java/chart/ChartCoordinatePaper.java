package chart;

import java.awt.Rectangle;

import chart.properties.ChartCoordinatePaperProperties;

/**
 * The paper of a chart platform that its axes and graphs are drawn on, in 2D or 3D. init builds
 * its axes and graphs from the platform's data; locate lays them out in its bounds.
 */
public abstract class ChartCoordinatePaper extends ChartObject
{
	protected ChartPlatform platform;

	protected ChartCoordinatePaperProperties properties;

	protected Rectangle bounds = new Rectangle();

	protected ChartCoordinatePaper(ChartPlatform platform, ChartCoordinatePaperProperties properties)
	{
		this.platform = platform;
		this.properties = properties;
	}

	/**
	 * Builds the axes and graphs from the platform's data. ChartPlatform.init calls it before the
	 * parts are located.
	 */
	public abstract void init();

	public ChartPlatform getPlatform()
	{
		return platform;
	}

	public ChartCoordinatePaperProperties getProperties()
	{
		return properties;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle bounds)
	{
		// Keeps a copy, so later changes to the caller's rectangle do not move the paper. Null
		// gives an empty rectangle.
		this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	public boolean contains(int x, int y)
	{
		return bounds.contains(x, y);
	}
}
