package chart.chart2d;

import java.awt.geom.Rectangle2D;

/**
 * A value layer of a 2D paper: the value range of one value axis (the primary or the secondary)
 * and the plot area it is drawn in. Graphs work in layer coordinates, x from the left of the area
 * and y up from its bottom, and transform them to the device.
 */
public class Chart2DLayer
{
	private double minValue;

	private double maxValue;

	private boolean depth;

	private Rectangle2D.Float area = new Rectangle2D.Float();

	public Chart2DLayer(double minValue, double maxValue, boolean depth)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.depth = depth;
	}

	public double getMinValue()
	{
		return minValue;
	}

	public double getMaxValue()
	{
		return maxValue;
	}

	/** The span of the value range, 1 where it is empty. */
	public double getRange()
	{
		// Keeps divisions by the range finite when max is not above min.
		return maxValue > minValue ? maxValue - minValue : 1;
	}

	public boolean isDepth()
	{
		return depth;
	}

	public Rectangle2D.Float getArea()
	{
		return area;
	}

	public void setArea(Rectangle2D area)
	{
		// Copies the rectangle, so later changes to the one passed in do not move the layer.
		this.area = new Rectangle2D.Float((float) area.getX(), (float) area.getY(),
				(float) area.getWidth(), (float) area.getHeight());
	}

	/**
	 * The height of the value above the bottom of the range in value units; a value outside the
	 * range is held at its nearer end.
	 */
	public float availableValue(float value)
	{
		double v = value < minValue ? minValue : (value > maxValue ? maxValue : value);
		// E.g. for the range -10 to 50: 20 gives 30, 70 gives 60 and -20 gives 0.
		return (float) (v - minValue);
	}

	/** Transforms layer points (x from the left, y up from the bottom) to device points. */
	public void transform(float[][] src, float[][] dst)
	{
		for (int i = 0; i < src.length; i++)
		{
			dst[i][0] = area.x + src[i][0];
			// Flips y: with area y 10 and height 100, layer y 30 lands at device y 80.
			dst[i][1] = area.y + area.height - src[i][1];
		}
	}
}
