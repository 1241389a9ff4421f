package chart.graphics;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * How an area of a chart is filled: a color, a texture, a gradient or an image. Its alpha is
 * the transparency it is drawn with, from 0 (opaque) to 1 (not seen).
 */
public abstract class ChartFillPattern implements Cloneable
{
	protected float alpha;

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		// Clamped to 0 to 1, so opacity keeps a color alpha of 0 to 255 in that range.
		this.alpha = alpha < 0 ? 0 : (alpha > 1 ? 1 : alpha);
	}

	/** The opacity that the transparency leaves, from 0 to 255. */
	protected int opacity(int colorAlpha)
	{
		// A color alpha of 200 with transparency 0.25 gives 150.
		return Math.round(colorAlpha * (1 - alpha));
	}

	/**
	 * The paint that fills the bounds; null when nothing is to be drawn.
	 */
	public abstract Paint getPaint(Rectangle2D bounds);

	public Object clone()
	{
		try
		{
			// Object.clone copies shallowly: colors, points and other fields that hold objects
			// stay shared with the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
