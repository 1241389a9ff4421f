/*
 * Builds an 8 by 8 tile image for a hatched fill and wraps it in a TexturePaint, which repeats the
 * tile across any shape it fills. getPaint first paints the whole tile in the background color and
 * then draws the hatch over it in the foreground color. Both colors pass through color(), and a
 * null result skips that layer.
 */
package chart.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A fill with a small repeated hatch drawn in the foreground color over the background color.
 * The pattern number picks the hatch: 0 horizontal, 1 vertical, 2 diagonal up, 3 diagonal down,
 * 4 cross, 5 diagonal cross, 6 dots; other numbers repeat these in turn.
 */
public class ChartTexturePattern extends ChartFillPattern
{
	/**
	 * Tile side in pixels. The hatch lines sit at SIZE / 2 = 4, and the anchor rectangle has the
	 * same size, so one tile covers one 8 by 8 pixel cell.
	 */
	private static final int SIZE = 8;

	/**
	 * The pattern number is reduced modulo this count. For example, pattern 9 gives kind 2 and
	 * pattern -8 gives kind 1 after Math.abs.
	 */
	private static final int HATCHES = 7;

	private int pattern;

	private ChartColorPattern foreground;

	private ChartColorPattern background;

	public ChartTexturePattern(int pattern, ChartColorPattern foreground, ChartColorPattern background)
	{
		this.pattern = pattern;
		this.foreground = foreground;
		this.background = background;
	}

	public int getPattern()
	{
		return pattern;
	}

	public ChartColorPattern getForeground()
	{
		return foreground;
	}

	public ChartColorPattern getBackground()
	{
		return background;
	}

	/**
	 * The bounds are not read, because the tile is anchored at the origin of user space. A new
	 * image is built on each call. If both colors yield null, the tile stays fully transparent.
	 */
	public Paint getPaint(Rectangle2D bounds)
	{
		BufferedImage tile = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tile.createGraphics();
		Color bg = color(background);
		if (bg != null)
		{
			g.setColor(bg);
			g.fillRect(0, 0, SIZE, SIZE);
		}
		Color fg = color(foreground);
		if (fg != null)
		{
			g.setColor(fg);
			int kind = Math.abs(pattern) % HATCHES;
			// The conditions overlap on purpose: kind 4 matches both the horizontal and the
			// vertical line, and kind 5 matches both diagonals.
			if (kind == 0 || kind == 4)
				g.drawLine(0, SIZE / 2, SIZE - 1, SIZE / 2);
			if (kind == 1 || kind == 4)
				g.drawLine(SIZE / 2, 0, SIZE / 2, SIZE - 1);
			if (kind == 2 || kind == 5)
				g.drawLine(0, SIZE - 1, SIZE - 1, 0);
			if (kind == 3 || kind == 5)
				g.drawLine(0, 0, SIZE - 1, SIZE - 1);
			// The dot is a 2 by 2 square covering pixels 3 and 4 on both axes, which is the center
			// of the tile.
			if (kind == 6)
				g.fillRect(SIZE / 2 - 1, SIZE / 2 - 1, 2, 2);
		}
		g.dispose();
		return new TexturePaint(tile, new Rectangle(0, 0, SIZE, SIZE));
	}

	/**
	 * Yields null when the pattern or its color is missing or no-fill is set. Otherwise it returns
	 * a new Color with the same RGB and an alpha passed through opacity.
	 */
	private Color color(ChartColorPattern p)
	{
		if (p == null || p.getColor() == null || p.getNoFill())
			return null;
		Color c = p.getColor();
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), opacity(c.getAlpha()));
	}
}
