package chart.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * How a line of a chart is drawn: its width, its dash pattern (0 solid, 1 dash, 2 dot, 3 dash
 * dot, 4 dash dot dot, 5 no line), its end caps (0 butt, 1 round, 2 square), its line joints
 * (0 miter, 1 round, 2 bevel) and its color. An outlined pen draws the outline of the stroke
 * instead of filling it; a variable dash scales the dashes with the pen width.
 */
public class ChartPenStyle implements Cloneable
{
	public static final int SOLID = 0;
	public static final int DASH = 1;
	public static final int DOT = 2;
	public static final int DASH_DOT = 3;
	public static final int DASH_DOT_DOT = 4;
	public static final int NULL_PEN = 5;

	private float penWidth = 1.0f;

	private int dashPattern = SOLID;

	private int endCaps = BasicStroke.CAP_BUTT;

	private int lineJoints = BasicStroke.JOIN_MITER;

	private ChartColorPattern penColor = new ChartColorPattern(Color.black);

	private boolean outlined;

	private boolean variabledDash;

	public float getPenWidth()
	{
		return penWidth;
	}

	public void setPenWidth(float penWidth)
	{
		this.penWidth = penWidth;
	}

	public int getDashPattern()
	{
		return dashPattern;
	}

	public void setDashPattern(int dashPattern)
	{
		this.dashPattern = dashPattern;
	}

	public int getEndCaps()
	{
		return endCaps;
	}

	public void setEndCaps(int endCaps)
	{
		this.endCaps = endCaps;
	}

	public int getLineJoints()
	{
		return lineJoints;
	}

	public void setLineJoints(int lineJoints)
	{
		this.lineJoints = lineJoints;
	}

	public ChartColorPattern getPenColor()
	{
		return penColor;
	}

	public void setPenColor(ChartColorPattern penColor)
	{
		this.penColor = penColor;
	}

	public boolean isOutlined()
	{
		return outlined;
	}

	public void setOutlined(boolean outlined)
	{
		this.outlined = outlined;
	}

	public boolean isVariabledDash()
	{
		return variabledDash;
	}

	public void setVariabledDash(boolean variabledDash)
	{
		this.variabledDash = variabledDash;
	}

	/** Whether the pen draws anything. */
	public boolean isVisible()
	{
		// draw relies on this test to keep a NULL_PEN, a width of zero or less, or a missing paint
		// away from the graphics.
		return dashPattern != NULL_PEN && penWidth > 0 && penColor != null && penColor.getPaintColor() != null;
	}

	public Stroke getStroke()
	{
		// With a variable dash every dash and gap is scaled by the pen width, never by less than
		// 1: a width of 3 turns DASH into 18 on and 9 off, while a width of 0.5 leaves 6 on and 3
		// off.
		float unit = variabledDash ? Math.max(penWidth, 1.0f) : 1.0f;
		float[] dash = null;
		// SOLID, NULL_PEN and unknown numbers leave the dash null, which BasicStroke draws as a
		// solid line.
		switch (dashPattern)
		{
			case DASH:
				dash = new float[] {6 * unit, 3 * unit};
				break;
			case DOT:
				dash = new float[] {1 * unit, 2 * unit};
				break;
			case DASH_DOT:
				dash = new float[] {6 * unit, 2 * unit, 1 * unit, 2 * unit};
				break;
			case DASH_DOT_DOT:
				dash = new float[] {6 * unit, 2 * unit, 1 * unit, 2 * unit, 1 * unit, 2 * unit};
				break;
		}
		// BasicStroke accepts only caps and joins from 0 to 2, so other values fall back to butt
		// and miter and the constructor does not throw.
		int cap = endCaps >= 0 && endCaps <= 2 ? endCaps : BasicStroke.CAP_BUTT;
		int join = lineJoints >= 0 && lineJoints <= 2 ? lineJoints : BasicStroke.JOIN_MITER;
		// A miter limit of 10 and a dash phase of 0 match BasicStroke's own defaults, so each
		// shape starts with a full dash.
		return new BasicStroke(penWidth, cap, join, 10.0f, dash, 0.0f);
	}

	/** Draws the shape with this pen; a pen that draws nothing leaves the graphics untouched. */
	public void draw(Graphics2D g2d, Shape shape)
	{
		if (!isVisible())
			return;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		g2d.setPaint(penColor.getPaintColor());
		Stroke stroke = getStroke();
		// The outline of the wide stroke is drawn with a 1-pixel pen, so a wide pen shows as two
		// thin edges around an empty band.
		if (outlined)
		{
			g2d.setStroke(new BasicStroke(1.0f));
			g2d.draw(stroke.createStrokedShape(shape));
		}
		else
		{
			g2d.setStroke(stroke);
			g2d.draw(shape);
		}
		// Puts back the caller's stroke and paint, so drawing with one pen leaves no settings
		// behind for the next call.
		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}

	public Object clone()
	{
		try
		{
			ChartPenStyle p = (ChartPenStyle) super.clone();
			// The copy gets its own color pattern object instead of sharing this pen's.
			if (penColor != null)
				p.penColor = (ChartColorPattern) penColor.clone();
			return p;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
