package chart.chart2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;

/**
 * A gauge graph of a 2D paper: a gauge for each value, series by series and in each the items,
 * side by side across the plot area. A gauge shows its value's part of the layer's range: the dial
 * (sub type 0) as a half disc swept from the left over the top, the bar (256) as a bar filled up
 * from the bottom, the ball (512) as a ball filled up from the bottom. The whole gauge is outlined;
 * a missing value fills nothing.
 */
public class Graph2DGauge extends Graph2D
{
	/** The part of a gauge's room left free around it. */
	private static final float GAP = 0.1f;

	/** The values as parts (0 to 1) of the layer's range, [series][item]; null for none. */
	private Float[][] ratio;

	/** The outline of each gauge, [series][item]. */
	private Shape[][] frames;

	Graph2DGauge(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	public void init()
	{
		super.init();
		ratio = new Float[row][itemCount];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				// E.g. for the range 0 to 200: 50 gives 0.25, 250 gives 1 and -10 gives 0.
				if (n != null)
					ratio[i][j] = new Float(Math.max(0, Math.min(1,
							(n.doubleValue() - layer.getMinValue()) / layer.getRange())));
			}
	}

	public void locate()
	{
		itemShapes = new Shape[row][itemCount];
		frames = new Shape[row][itemCount];
		Rectangle2D area = layer.getArea();
		if (row * itemCount == 0)
			return;
		// Each gauge takes an equal share of the width, series by series: 2 series of 3 items make
		// 6 gauges, and series 1 item 0 is the fourth.
		double room = area.getWidth() / (row * itemCount);
		double height = area.getHeight() * (1 - GAP);
		double cy = area.getCenterY();
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				double cx = area.getX() + room * (i * itemCount + j + 0.5);
				float f = ratio[i][j] == null ? 0f : ratio[i][j].floatValue();
				if (subType() == ChartTypeInfo.SUB_256)
				{
					double w = room * 0.4;
					frames[i][j] = new Rectangle2D.Double(cx - w / 2, cy - height / 2, w, height);
					// The fill rises from the bottom: height 80 and part 0.25 fill the lowest 20.
					itemShapes[i][j] = new Rectangle2D.Double(cx - w / 2, cy + height / 2 - height * f, w, height * f);
				}
				else if (subType() == ChartTypeInfo.SUB_512)
				{
					double d = Math.min(room * (1 - GAP), height);
					frames[i][j] = new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d);
					Area ball = new Area(frames[i][j]);
					// The ball's fill is the disc cut down to its lowest d * f.
					ball.intersect(new Area(new Rectangle2D.Double(cx - d / 2, cy + d / 2 - d * f, d, d * f)));
					itemShapes[i][j] = ball;
				}
				else
				{
					// the half disc stands on its centre, the middle of its height at the area's
					double r = Math.min(room * (1 - GAP) / 2, height);
					Rectangle2D.Double box = new Rectangle2D.Double(cx - r, cy + r / 2 - r, 2 * r, 2 * r);
					// Starts at the left; the negative extent sweeps clockwise on screen, over the
					// top to the right. Part 0.5 stops at the top.
					frames[i][j] = new Arc2D.Double(box, 180, -180, Arc2D.PIE);
					itemShapes[i][j] = new Arc2D.Double(box, 180, -180 * f, Arc2D.PIE);
				}
				// The frame is kept, so a gauge with no value is still outlined.
				if (ratio[i][j] == null)
					itemShapes[i][j] = null;
			}
	}

	/** The values' parts filled in their patterns, then the outlines of the gauges. */
	public void paint(Graphics2D g2d)
	{
		super.paint(g2d);
		if (frames == null)
			return;
		Paint old = g2d.getPaint();
		// Frames are drawn after the fills so the outlines stay on top.
		g2d.setPaint(Color.gray);
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
				g2d.draw(frames[i][j]);
		g2d.setPaint(old);
	}
}
