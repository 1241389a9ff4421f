/*
 * Builds a java.awt GradientPaint for a rectangle from two colors and two points given in the
 * rectangle's unit square. getPaint maps each point into the bounds and passes each color's alpha
 * through the inherited opacity(). clone deep-copies the colors and points, so changing one copy's
 * points through the getters leaves the other copy unchanged.
 */
package chart.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A fill that runs from a start color at the start point to an end color at the end point.
 * The points are given inside the unit square of the filled bounds (0,0 its top left, 1,1 its
 * bottom right). The pattern number is the gradient style chosen.
 */
public class ChartGradientPattern extends ChartFillPattern
{
	private int pattern;

	private ChartColorPattern startColor = new ChartColorPattern(Color.white);

	private ChartColorPattern endColor = new ChartColorPattern(Color.black);

	/**
	 * The defaults (0,0) to (1,1) run the gradient along the diagonal from top left to bottom
	 * right.
	 */
	private Point2D.Float startPoint = new Point2D.Float(0, 0);

	private Point2D.Float endPoint = new Point2D.Float(1, 1);

	public ChartGradientPattern(int pattern)
	{
		this.pattern = pattern;
	}

	public int getPattern()
	{
		return pattern;
	}

	public ChartColorPattern getStartColor()
	{
		return startColor;
	}

	public void setStartColor(ChartColorPattern startColor)
	{
		this.startColor = startColor;
	}

	public ChartColorPattern getEndColor()
	{
		return endColor;
	}

	public void setEndColor(ChartColorPattern endColor)
	{
		this.endColor = endColor;
	}

	public Point2D.Float getStartPoint()
	{
		return startPoint;
	}

	public void setStartPoint(Point2D.Float startPoint)
	{
		this.startPoint = startPoint;
	}

	public Point2D.Float getEndPoint()
	{
		return endPoint;
	}

	public void setEndPoint(Point2D.Float endPoint)
	{
		this.endPoint = endPoint;
	}

	public Paint getPaint(Rectangle2D bounds)
	{
		Color c1 = withAlpha(startColor);
		Color c2 = withAlpha(endColor);
		// The point is scaled, not clamped. With bounds x=10, width=200 and a start x of 0.25, x1
		// is 10 + 0.25*200 = 60; a value above 1 lands past the right edge.
		float x1 = (float) (bounds.getX() + startPoint.getX() * bounds.getWidth());
		float y1 = (float) (bounds.getY() + startPoint.getY() * bounds.getHeight());
		float x2 = (float) (bounds.getX() + endPoint.getX() * bounds.getWidth());
		float y2 = (float) (bounds.getY() + endPoint.getY() * bounds.getHeight());
		// GradientPaint built this way is acyclic, so the fill keeps c1 before the start point and
		// c2 past the end point.
		return new GradientPaint(x1, y1, c1, x2, y2, c2);
	}

	private Color withAlpha(ChartColorPattern p)
	{
		// A missing pattern or color falls back to transparent black (alpha 0) rather than
		// failing.
		Color c = p == null || p.getColor() == null ? new Color(0, 0, 0, 0) : p.getColor();
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), opacity(c.getAlpha()));
	}

	public Object clone()
	{
		// super.clone() copies the references, so each mutable member is replaced below with its
		// own copy.
		ChartGradientPattern g = (ChartGradientPattern) super.clone();
		if (startColor != null)
			g.startColor = (ChartColorPattern) startColor.clone();
		if (endColor != null)
			g.endColor = (ChartColorPattern) endColor.clone();
		if (startPoint != null)
			g.startPoint = (Point2D.Float) startPoint.clone();
		if (endPoint != null)
			g.endPoint = (Point2D.Float) endPoint.clone();
		return g;
	}
}
