package chart.graphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A fill with one color. A pattern without a color, or set to no fill, draws nothing.
 */
public class ChartColorPattern extends ChartFillPattern
{
	private Color color;

	private boolean noFill;

	public ChartColorPattern()
	{
	}

	public ChartColorPattern(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public boolean getNoFill()
	{
		return noFill;
	}

	public void setNoFill(boolean noFill)
	{
		this.noFill = noFill;
	}

	/** The color with the pattern's transparency; null when nothing is drawn. */
	public Color getPaintColor()
	{
		if (noFill || color == null)
			return null;
		// A new color on each call: its own alpha is scaled by the transparency, so 255 with
		// transparency 0.5 gives 128.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(),
				opacity(color.getAlpha()));
	}

	public Paint getPaint(Rectangle2D bounds)
	{
		// One color fills any bounds alike, so the bounds are not used.
		return getPaintColor();
	}
}
