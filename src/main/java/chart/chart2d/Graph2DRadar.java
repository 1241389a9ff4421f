package chart.chart2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartGraphProperties;

/**
 * A radar graph of a 2D paper: a spoke for each category from the center of the plot area, the
 * first one straight up and the others clockwise, and for each series a polygon through its
 * values on the spokes, a value at the bottom of the layer's range sitting on the center and
 * one at its top on the outer ring. The polygons are filled, partly see-through, when the graph
 * properties say so (RadarIsFill, RadarFillTransparence in percent), else outlined. A missing
 * value is taken as the bottom of the range.
 */
public class Graph2DRadar extends Graph2D
{
	/** The side of the square marking a value, for hit tests. */
	private static final float MARK = 6f;

	/** The part of the plot area left free around the outer ring. */
	private static final float GAP = 0.1f;

	/** The values as parts (0 to 1) of the layer's range, [series][item]. */
	private float[][] ratio;

	/**
	 * The middle of the plot area and the outer ring's radius, set by locate.
	 */
	private Point2D.Float center;

	private float radius;

	private GeneralPath[] polygons;

	private Line2D[] spokes;

	Graph2DRadar(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		super(dataset, paper, layer);
	}

	public void init()
	{
		super.init();
		ratio = new float[row][itemCount];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				// Min 0, range 100: a value of 25 is 0.25 of the radius and 150 is clamped to 1. A
				// missing value gives 0, which places it on the center.
				float r = n == null ? 0f
						: (float) ((n.doubleValue() - layer.getMinValue()) / layer.getRange());
				ratio[i][j] = Math.max(0f, Math.min(1f, r));
			}
	}

	/** The point at the part of the radius on the spoke of the item. */
	private Point2D.Float onSpoke(int item, float part)
	{
		// Item 0 is at 90 degrees, straight up. Because y is flipped below, the next spokes run
		// clockwise: with 4 items, item 1 points right.
		double angle = Math.PI / 2 - 2 * Math.PI * item / itemCount;
		return new Point2D.Float((float) (center.x + Math.cos(angle) * radius * part),
				(float) (center.y - Math.sin(angle) * radius * part));
	}

	public void locate()
	{
		Rectangle2D area = layer.getArea();
		center = new Point2D.Float((float) area.getCenterX(), (float) area.getCenterY());
		radius = (float) (Math.min(area.getWidth(), area.getHeight()) / 2 * (1 - GAP));
		polygons = new GeneralPath[row];
		spokes = new Line2D[itemCount];
		// The arrays are set before the early return, so they exist even with no categories;
		// onSpoke is never called when itemCount is 0.
		itemShapes = new Rectangle2D[row][itemCount];
		if (itemCount == 0)
			return;
		for (int j = 0; j < itemCount; j++)
			spokes[j] = new Line2D.Float(center, onSpoke(j, 1f));
		for (int i = 0; i < row; i++)
		{
			GeneralPath path = new GeneralPath();
			for (int j = 0; j < itemCount; j++)
			{
				Point2D.Float p = onSpoke(j, ratio[i][j]);
				if (j == 0)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);
				itemShapes[i][j] = new Rectangle2D.Float(p.x - MARK / 2, p.y - MARK / 2, MARK, MARK);
			}
			path.closePath();
			polygons[i] = path;
		}
	}

	private ChartGraphProperties graphProperties()
	{
		return paper.getProperties() == null ? null : paper.getProperties().getGraphProperties();
	}

	public void paint(Graphics2D g2d)
	{
		// Nothing is drawn before locate or when there are no spokes.
		if (polygons == null || itemCount == 0)
			return;
		Paint old = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		Composite oldComposite = g2d.getComposite();
		// The spokes and the outer ring are drawn in light gray, not in a series' pattern.
		g2d.setPaint(Color.lightGray);
		GeneralPath ring = new GeneralPath();
		for (int j = 0; j < itemCount; j++)
		{
			g2d.draw(spokes[j]);
			Point2D.Float p = onSpoke(j, 1f);
			if (j == 0)
				ring.moveTo(p.x, p.y);
			else
				ring.lineTo(p.x, p.y);
		}
		ring.closePath();
		g2d.draw(ring);

		ChartGraphProperties gp = graphProperties();
		boolean fill = gp != null && gp.isRadarIsFill();
		float transparence = gp == null ? 0f : gp.getRadarFillTransparence();
		// A value above 1 is read as percent: 30 gives an alpha of 0.7. A value of 1 or less is
		// taken as a part already.
		if (transparence > 1)
			transparence /= 100;
		int thickness = gp == null || gp.getLineThickness() <= 0 ? 1 : gp.getLineThickness();
		g2d.setStroke(new BasicStroke(thickness));
		int offset = paper.getPlatform().getSeriesOffset(dataset);
		for (int i = 0; i < row; i++)
		{
			ChartFillPattern pattern = paper.getPlatform().getPattern(offset + i);
			Paint p = pattern.getPaint(polygons[i].getBounds2D());
			if (p == null)
				continue;
			g2d.setPaint(p);
			if (fill)
			{
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						Math.max(0f, Math.min(1f, 1 - transparence))));
				g2d.fill(polygons[i]);
				// The composite is restored so the outline below is drawn opaque.
				g2d.setComposite(oldComposite);
			}
			// The outline is drawn whether the polygon is filled or not.
			g2d.draw(polygons[i]);
		}
		g2d.setComposite(oldComposite);
		g2d.setStroke(oldStroke);
		g2d.setPaint(old);
	}

	/** The polygon of the series. */
	protected Shape seriesShape(int series)
	{
		return polygons[series];
	}
}
