package chart.graphics;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A fill with an image file, placed in a rectangle given inside the unit square of the filled
 * bounds. Layout 0 stretches the image over that rectangle; any other layout repeats it there
 * at its own size. An image that cannot be read fills nothing.
 */
public class ChartCustomizedPattern extends ChartFillPattern
{
	private String fileName;

	private Rectangle2D rect;

	private int layout;

	private transient BufferedImage image;

	private transient boolean loaded;

	public ChartCustomizedPattern(String fileName, Rectangle2D rect, int layout, float transparency)
	{
		this.fileName = fileName;
		this.rect = rect;
		this.layout = layout;
		setAlpha(transparency);
	}

	public String getFileName()
	{
		return fileName;
	}

	public Rectangle2D getRect()
	{
		return rect;
	}

	public int getLayout()
	{
		return layout;
	}

	private BufferedImage getImage()
	{
		if (!loaded)
		{
			// Marked loaded before the read, so a missing or unreadable file is tried once, not on
			// every paint; ImageIO.read gives null for a format it cannot read.
			loaded = true;
			try
			{
				image = fileName == null ? null : ImageIO.read(new File(fileName));
			}
			catch (IOException e)
			{
				image = null;
			}
		}
		return image;
	}

	public Paint getPaint(Rectangle2D bounds)
	{
		BufferedImage img = getImage();
		if (img == null)
			return null;
		// The image is drawn onto an ARGB tile so the transparency can apply: transparency 0.25
		// draws it at 75% opacity.
		BufferedImage tile = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tile.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - alpha));
		g.drawImage(img, 0, 0, null);
		g.dispose();
		// With no rectangle the image covers the whole bounds.
		Rectangle2D r = rect == null ? new Rectangle2D.Float(0, 0, 1, 1) : rect;
		double x = bounds.getX() + r.getX() * bounds.getWidth();
		double y = bounds.getY() + r.getY() * bounds.getHeight();
		// For rect (0.5, 0, 0.5, 1) on 200 by 100 bounds at the origin, the anchor starts at x
		// 100, stretched 100 by 100, or tiled from there at the image's size.
		Rectangle2D anchor = layout == 0
				? new Rectangle2D.Double(x, y, r.getWidth() * bounds.getWidth(), r.getHeight() * bounds.getHeight())
				: new Rectangle2D.Double(x, y, img.getWidth(), img.getHeight());
		return new TexturePaint(tile, anchor);
	}
}
