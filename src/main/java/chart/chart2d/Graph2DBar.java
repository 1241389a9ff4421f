package chart.chart2d;

import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;

/**
 * A bar graph of a 2D paper: each category takes one unit of the category axis, and its series
 * are bars side by side in it (sub type 0), one on another (stack, 256), or one on another as
 * shares of the category's absolute sum (percent, 512). A bar rises from 0 (or the bottom of the
 * range) to its value; a missing value has no bar. A bench graph lays its bars along the other
 * axis: the categories up from the bottom of the plot area, the bars from its left to the right.
 */
public class Graph2DBar extends Graph2D
{
	/** The part of a category's unit left free beside its bars. */
	private static final float GAP = 0.2f;

	/** The bottom and top of each bar in value units, [series][item][2]; null for no bar. */
	private float[][][] spans;

	Graph2DBar(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	public void init()
	{
		super.init();
		spans = new float[row][itemCount][];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		boolean stacked = subType() == ChartTypeInfo.SUB_256 || subType() == ChartTypeInfo.SUB_512;
		for (int j = 0; j < itemCount; j++)
		{
			// Percent values are shares of the absolute sum: 3, -1 and 4 sum to 8 and give 0.375,
			// -0.125 and 0.5.
			double sum = subType() == ChartTypeInfo.SUB_512 ? set.getAbsoluteValueSumOfCategory(itemStart + j) : 1;
			// Only all-zero or missing values give 0; dividing by 1 leaves such values as they
			// are.
			if (sum == 0)
				sum = 1;
			// stacked bars go up from the positive total and down from the negative one
			float up = 0f;
			float down = 0f;
			for (int i = 0; i < row; i++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null)
					continue;
				float v = (float) (n.doubleValue() / sum);
				if (!stacked)
					spans[i][j] = new float[] { 0f, v };
				else if (v >= 0)
				{
					// From the example: 0 to 0.375, then 0.375 to 0.875; below 0, from 0 to
					// -0.125.
					spans[i][j] = new float[] { up, up + v };
					up += v;
				}
				else
				{
					spans[i][j] = new float[] { down, down + v };
					down += v;
				}
			}
		}
	}

	public void locate()
	{
		itemShapes = new Rectangle2D[row][itemCount];
		Rectangle2D area = layer.getArea();
		if (itemCount == 0)
			return;
		boolean bench = ChartTypeInfo.getPrimType(dataset.getDataSetInfo().getChartType()) == 1;
		float unitX = (float) ((bench ? area.getHeight() : area.getWidth()) / itemCount);
		float unitY = (float) ((bench ? area.getWidth() : area.getHeight()) / layer.getRange());
		boolean sideBySide = subType() == ChartTypeInfo.SUB_0;
		// E.g. a unit of 50 leaves 40 for bars, shared by 3 side-by-side series as 13.33 each.
		float barWidth = unitX * (1 - GAP) / (sideBySide ? Math.max(row, 1) : 1);
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (spans[i][j] == null)
					continue;
				float x = unitX * (j + GAP / 2) + (sideBySide ? i * barWidth : 0);
				// Heights run from the bottom of the range, clamped to it: on -5 to 20, a bar from
				// 0 starts 5 units up.
				float y0 = unitY * layer.availableValue(spans[i][j][0]);
				float y1 = unitY * layer.availableValue(spans[i][j][1]);
				float[][] ends = bench ? new float[][] { { y0, x }, { y1, x + barWidth } }
						: new float[][] { { x, y0 }, { x + barWidth, y1 } };
				float[][] t = new float[2][2];
				layer.transform(ends, t);
				// Normalised, because negative bars and the flipped y can put the second corner
				// above or left of the first.
				itemShapes[i][j] = new Rectangle2D.Float(Math.min(t[0][0], t[1][0]), Math.min(t[0][1], t[1][1]),
						Math.abs(t[1][0] - t[0][0]), Math.abs(t[1][1] - t[0][1]));
			}
	}
}
