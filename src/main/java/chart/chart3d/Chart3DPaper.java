package chart.chart3d;

import chart.ChartPlatform;
import chart.chart2d.Chart2DPaper;
import chart.properties.ChartCoordinatePaperProperties;

/**
 * The paper of a chart with the 3D effect: the axes and graphs of the 2D paper, the graphs
 * always drawn with depth.
 */
public class Chart3DPaper extends Chart2DPaper
{
	public Chart3DPaper(ChartPlatform platform, ChartCoordinatePaperProperties properties)
	{
		super(platform, properties);
	}

	/**
	 * Always true, so this paper's graphs get depth.
	 */
	protected boolean isDepth()
	{
		return true;
	}
}
