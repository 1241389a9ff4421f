package chart.chart2d;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;

/**
 * A scatter graph of a 2D paper: a round mark for each value of a series, at its category's
 * place on the category axis and its value's height. The array sub type (0) puts the marks of a
 * category one over the other at their values, the stack sub type (256) at the running sum of
 * the category's values so far, and the side by side sub type (512) spreads the series across
 * the category's unit. A missing value has no mark. A bubble graph marks the series of its first
 * half, each mark's area following the value of the matching series of the second half (its
 * size), the largest a quarter of the plot area's smaller side across.
 */
public class Graph2DScatter extends Graph2D
{
	/** The diameter of a mark. */
	private static final float MARK = 8f;

	/** The value of each mark in value units, [series][item]; null for no mark. */
	private Float[][] value;

	/** The number of series marked: the first half of a bubble graph's, else all. */
	private int marks;

	Graph2DScatter(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	public void init()
	{
		super.init();
		value = new Float[row][itemCount];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		boolean stacked = subType() == ChartTypeInfo.SUB_256;
		// With an odd series count, the last series is no mark's size, but it still counts toward
		// the largest size.
		marks = isBubble() ? row / 2 : row;
		for (int j = 0; j < itemCount; j++)
		{
			float sum = 0f;
			for (int i = 0; i < marks; i++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null)
					continue;
				// A stacked mark sits at the sum of the values present so far in its category;
				// missing ones add nothing.
				sum = stacked ? sum + n.floatValue() : n.floatValue();
				value[i][j] = new Float(sum);
			}
		}
	}

	public void locate()
	{
		itemShapes = new Ellipse2D[row][itemCount];
		Rectangle2D area = layer.getArea();
		// No items means no marks, and no division by zero below.
		if (itemCount == 0)
			return;
		boolean lineUnit = paper.isLineUnit();
		// With one item on a line unit, unitX is the whole width and the mark sits in the middle.
		float unitX = (float) (lineUnit ? (itemCount > 1 ? area.getWidth() / (itemCount - 1) : area.getWidth())
				: area.getWidth() / itemCount);
		float unitY = (float) (area.getHeight() / layer.getRange());
		boolean sideBySide = subType() == ChartTypeInfo.SUB_512;
		double largest = 0;
		// The largest absolute size of all size series scales every bubble.
		for (int i = marks; i < row; i++)
			for (int j = 0; j < itemCount; j++)
				largest = Math.max(largest, Math.abs(size(i, j)));
		for (int i = 0; i < marks; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (value[i][j] == null)
					continue;
				float x;
				if (lineUnit)
					x = itemCount > 1 ? j * unitX : unitX / 2;
				else
					x = unitX * (j + 0.5f);
				if (sideBySide && marks > 1)
					x += unitX * 0.8f * ((i + 0.5f) / marks - 0.5f);
				float[][] at = { { x, unitY * layer.availableValue(value[i][j].floatValue()) } };
				float[][] t = new float[1][2];
				layer.transform(at, t);
				float d = MARK;
				if (isBubble())
					d = largest == 0 ? 0 : (float) (Math.min(area.getWidth(), area.getHeight()) / 4
							* Math.sqrt(Math.abs(size(marks + i, j)) / largest));
				itemShapes[i][j] = new Ellipse2D.Float(t[0][0] - d / 2, t[0][1] - d / 2, d, d);
			}
	}

	private boolean isBubble()
	{
		return ChartTypeInfo.getPrimType(dataset.getDataSetInfo().getChartType()) == 9;
	}

	/** The value of the series at the item shown, 0 where it has none. */
	private double size(int series, int item)
	{
		Number n = ((Chart1DDataSet) dataset).getValue(series, itemStart + item);
		return n == null ? 0 : n.doubleValue();
	}
}
