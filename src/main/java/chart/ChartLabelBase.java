package chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import chart.graphics.ChartFillPattern;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;

/**
 * A text of a chart drawn in a text style: an axis label, a title. Its size is measured when it
 * is located and kept until it is cleared. It is painted from a point on the baseline of its
 * first line, rotated about that point by the style's rotation.
 */
public class ChartLabelBase
{
	private String labelText;

	private ChartTextStyle textStyle;

	private Rectangle2D dimension;

	public ChartLabelBase(String labelText, ChartTextStyle textStyle)
	{
		this.labelText = labelText;
		this.textStyle = textStyle;
	}

	public String getLabelText()
	{
		return labelText;
	}

	public void setLabelText(String labelText)
	{
		this.labelText = labelText;
		// Clears the measured size, so the next getLabelBaseDimension measures the new text.
		dimension = null;
	}

	public ChartTextStyle getChartTextStyle()
	{
		return textStyle;
	}

	public void setChartTextStyle(ChartTextStyle textStyle)
	{
		this.textStyle = textStyle;
		dimension = null;
	}

	/** Measures the label in its style. */
	public void locate()
	{
		dimension = textStyle.getDimension(labelText);
	}

	/** The size measured by locate, measured now when it has been cleared. */
	public Rectangle2D getLabelBaseDimension()
	{
		// Measures lazily, so a label whose text or style changed is never reported at its old
		// size.
		if (dimension == null)
			locate();
		return dimension;
	}

	public void clearLabelBaseDimension()
	{
		dimension = null;
	}

	/** Paints the label at the point, rotated by the style's rotation. */
	public void paint(Graphics2D g2d, float x, float y)
	{
		AffineTransform old = g2d.getTransform();
		// Graphics2D.rotate takes radians about the point. The style's rotation is negated, so a
		// positive rotation turns the text anticlockwise on screen.
		g2d.rotate(-textStyle.getRotation(), x, y);
		paintTextNoRotation(g2d, x, y);
		// The caller's transform is restored, so later painting is not rotated.
		g2d.setTransform(old);
	}

	/** Paints the label at the point without rotating it, line under line. */
	public void paintTextNoRotation(Graphics2D g2d, float x, float y)
	{
		// A null or empty text paints nothing, not even a shadow.
		if (labelText == null || labelText.length() == 0)
			return;
		List lines = textStyle.getLines(labelText);
		ChartFillPattern fill = textStyle.getFontColor();
		ChartPenStyle pen = textStyle.getFontPen();
		Paint oldPaint = g2d.getPaint();
		float lineY = y;
		for (int i = 0; i < lines.size(); i++)
		{
			TextLayout l = (TextLayout) lines.get(i);
			Shape outline = l.getOutline(AffineTransform.getTranslateInstance(x, lineY));
			if (textStyle.isShadowed())
			{
				// The shadow is the outline shifted one pixel right and down in gray. It is
				// painted before the fill so that it lies beneath it.
				g2d.setPaint(Color.gray);
				g2d.fill(AffineTransform.getTranslateInstance(1, 1).createTransformedShape(outline));
			}
			Paint p = fill == null ? null : fill.getPaint(outline.getBounds2D());
			// Outlined text is never filled; only its pen is drawn.
			if (p != null && !textStyle.isOutlined())
			{
				g2d.setPaint(p);
				g2d.fill(outline);
			}
			if (pen != null && (textStyle.isOutlined() || pen.isVisible()))
				pen.draw(g2d, outline);
			if (i + 1 < lines.size())
				lineY += l.getDescent() + l.getLeading() + ((TextLayout) lines.get(i + 1)).getAscent();
		}
		// Restores the caller's paint, which the shadow and fill replaced.
		g2d.setPaint(oldPaint);
	}
}
