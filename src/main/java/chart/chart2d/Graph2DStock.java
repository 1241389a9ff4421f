package chart.chart2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;

/**
 * A stock graph of a 2D paper: the series are the values of the sub type in order, open, high,
 * low and close (sub type 0), high, low and close (256), or high and low (512). Each category, in
 * the middle of its unit, has a line from its low to its high value, a tick to the left at its
 * open value and one to the right at its close value, all in the pattern of the first series. A
 * missing value leaves out its part.
 */
public class Graph2DStock extends Graph2D
{
	/** The width of the high-low line and of the ticks, and the length of a tick. */
	private static final float LINE = 2f;

	/**
	 * The length of the open and close ticks.
	 */
	private static final float TICK = 6f;

	Graph2DStock(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	/** The device y of the value of the series at the item shown; null where there is none. */
	private Float at(int series, int item)
	{
		// An index outside the series gives null, which drops the open or close tick of sub types
		// that have none.
		Number n = series < 0 || series >= row ? null : ((Chart1DDataSet) dataset).getValue(series, itemStart + item);
		if (n == null)
			return null;
		float[][] t = new float[1][2];
		// Only the y is used, so the x passed to the transform is 0.
		layer.transform(new float[][] { { 0f, (float) (layer.getArea().getHeight() / layer.getRange())
				* layer.availableValue(n.floatValue()) } }, t);
		return new Float(t[0][1]);
	}

	public void locate()
	{
		itemShapes = new Shape[row][itemCount];
		Rectangle2D area = layer.getArea();
		if (itemCount == 0 || row == 0)
			return;
		// Sub type 0: open 0, high 1, low 2, close 3. Sub type 256: high 0, low 1, close 2. Sub
		// type 512 has no close. Without an open, high - 1 is -1.
		int high = subType() == ChartTypeInfo.SUB_0 ? 1 : 0;
		int close = subType() == ChartTypeInfo.SUB_512 ? -1 : high + 2;
		float unitX = (float) (area.getWidth() / itemCount);
		for (int j = 0; j < itemCount; j++)
		{
			float x = (float) area.getX() + unitX * (j + 0.5f);
			GeneralPath path = new GeneralPath();
			Float hi = at(high, j);
			Float lo = at(high + 1, j);
			if (hi != null && lo != null)
				path.append(new Rectangle2D.Float(x - LINE / 2, Math.min(hi.floatValue(), lo.floatValue()) - LINE / 2, LINE,
						Math.abs(hi.floatValue() - lo.floatValue()) + LINE), false);
			Float open = at(high - 1, j);
			if (open != null)
				path.append(new Rectangle2D.Float(x - TICK, open.floatValue() - LINE / 2, TICK, LINE), false);
			Float end = at(close, j);
			if (end != null)
				path.append(new Rectangle2D.Float(x, end.floatValue() - LINE / 2, TICK, LINE), false);
			// Every part goes in the first series' row, so it takes that series' pattern.
			itemShapes[0][j] = path;
		}
	}
}
