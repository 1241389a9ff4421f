package chart.chart2d;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;

/**
 * A pie graph of a 2D paper: each series is a pie, the pies side by side across the plot area,
 * and each category a slice of its series' pie in proportion to the absolute value, from the
 * top clockwise. The slices take the patterns of their categories, so a category has the same
 * fill in every pie. The donut sub type (256) leaves a hole of half the radius. A missing or zero
 * value has no slice.
 */
public class Graph2DPie extends Graph2D
{
	/** The part of a pie's room left free around it. */
	private static final float GAP = 0.1f;

	/** The radius of the hole of a donut, as a part of the pie's radius. */
	private static final double HOLE = 0.5;

	/** The start and extent (degrees) of each slice, [series][item][2]; null for no slice. */
	private double[][][] angles;

	/**
	 * The full circle of each series' pie, the shape the series gives as a whole.
	 */
	private Ellipse2D[] pies;

	Graph2DPie(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	private boolean isDonut()
	{
		return subType() == ChartTypeInfo.SUB_256;
	}

	public void init()
	{
		super.init();
		angles = new double[row][itemCount][];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		for (int i = 0; i < row; i++)
		{
			// Negative values take a slice by their size, so the sum is of absolute values.
			double sum = 0;
			for (int j = 0; j < itemCount; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n != null)
					sum += Math.abs(n.doubleValue());
			}
			// Arc2D counts from the right against the clock: 90 is the top, and a negative extent
			// goes clockwise. Values 1 and 3 give extents -90 and -270.
			double start = 90;
			// A pie whose values sum to 0 has no slices at all.
			for (int j = 0; j < itemCount && sum > 0; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null || n.doubleValue() == 0)
					continue;
				double extent = -360 * Math.abs(n.doubleValue()) / sum;
				angles[i][j] = new double[] { start, extent };
				start += extent;
			}
		}
	}

	public void locate()
	{
		itemShapes = new Shape[row][itemCount];
		pies = new Ellipse2D[row];
		Rectangle2D area = layer.getArea();
		// No series means no pies, and no division by zero below.
		if (row == 0)
			return;
		double room = area.getWidth() / row;
		// Width 400, height 150, 2 series: room 200 each, diameter 150 * 0.9 = 135.
		double diameter = Math.min(room, area.getHeight()) * (1 - GAP);
		for (int i = 0; i < row; i++)
		{
			double cx = area.getX() + room * (i + 0.5);
			double cy = area.getY() + area.getHeight() / 2;
			Rectangle2D.Double box = new Rectangle2D.Double(cx - diameter / 2, cy - diameter / 2, diameter, diameter);
			pies[i] = new Ellipse2D.Double(box.x, box.y, box.width, box.height);
			Area hole = null;
			if (isDonut())
			{
				double d = diameter * HOLE;
				hole = new Area(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
			}
			for (int j = 0; j < itemCount; j++)
			{
				if (angles[i][j] == null)
					continue;
				Shape slice = new Arc2D.Double(box, angles[i][j][0], angles[i][j][1], Arc2D.PIE);
				if (hole != null)
				{
					Area a = new Area(slice);
					// Once the hole is taken out, the slice is an Area rather than an arc.
					a.subtract(hole);
					slice = a;
				}
				itemShapes[i][j] = slice;
			}
		}
	}

	/** A slice takes its category's pattern, the same in every pie. */
	protected int patternIndex(int seriesOffset, int series, int item)
	{
		return itemStart + item;
	}

	/** The pie of the series. */
	protected Shape seriesShape(int series)
	{
		return pies[series];
	}
}
