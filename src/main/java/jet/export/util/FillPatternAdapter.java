/*
 * Turns a result's fill properties into painting on an AWT Graphics. ConvertProperties reads the
 * properties once into a FillPatternProperties, and fillPattern then paints a rectangle from it. A
 * gradient is painted alone; otherwise the background colour is painted with a pattern of lines on
 * top, and textures and images get only the background colour. All painting goes through a copy of
 * the Graphics clipped to the rectangle, so lines may overrun the rectangle and the caller's
 * Graphics keeps its clip, colour and composite.
 */
package jet.export.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jet.datastream.JRVisiableResult;

/**
 * Paints the fill of a result's area (see FillPatternProperties) on a Graphics.
 */
public class FillPatternAdapter {
	/** the distance in pixels between the lines of a pattern */
	private static final int GAP = 4;

	private FillPatternProperties properties;

	public FillPatternAdapter(FillPatternProperties properties) {
		this.properties = properties;
	}

	public FillPatternAdapter(JRVisiableResult result) {
		this(ConvertProperties(result));
	}

	/**
	 * The fill of a result from its properties: "FillPattern" (0 colour, 1 pattern, 2 gradient,
	 * 3 texture, 4 image) when it has one, otherwise a pattern when "PatternStyle" is set and a
	 * colour when not; "Background", "PatternStyle", "PatternColor", "GradientStartColor",
	 * "GradientEndColor", "GradientStyle" and "BackgroundTransparency".
	 */
	public static FillPatternProperties ConvertProperties(JRVisiableResult result) {
		FillPatternProperties fill = new FillPatternProperties();
		fill.backgroundColor = CCUtil.getColorPropertyByName(result, "Background");
		fill.patternStyle = CCUtil.getIntPropertyByName(result, "PatternStyle");
		fill.patternColor = CCUtil.getColorPropertyByName(result, "PatternColor");
		fill.gradientStartColor = CCUtil.getColorPropertyByName(result, "GradientStartColor");
		fill.gradientEndColor = CCUtil.getColorPropertyByName(result, "GradientEndColor");
		fill.gradientStyle = CCUtil.getIntPropertyByName(result, "GradientStyle");
		fill.transparency = CCUtil.getIntPropertyByName(result, "BackgroundTransparency");
		// A result without a "FillPattern" property gets its type from PatternStyle: style 2, for
		// example, gives a pattern, and style 0 gives a plain colour.
		if (CCUtil.getPropertyByName(result, "FillPattern") != null)
			fill.fillPatternType = CCUtil.getIntPropertyByName(result, "FillPattern");
		else
			fill.fillPatternType = fill.patternStyle != 0 ? FillPatternProperties.FILL_PATTERN : FillPatternProperties.FILL_COLOR;
		return fill;
	}

	public void fillPattern(Graphics g, Rectangle r) {
		if (r == null || r.width <= 0 || r.height <= 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.clipRect(r.x, r.y, r.width, r.height);
			// A transparency of 25 gives alpha (100 - 25) / 100 = 0.75; 0 and values outside 1 to
			// 100 leave the fill opaque.
			if (properties.transparency > 0 && properties.transparency <= 100)
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (100 - properties.transparency) / 100f));
			// A gradient needs both colours; if either is missing, only the background colour is
			// painted.
			if (properties.fillPatternType == FillPatternProperties.FILL_GRADIENT
					&& properties.gradientStartColor != null && properties.gradientEndColor != null) {
				fillGradient(g2, r);
				return;
			}
			if (properties.backgroundColor != null) {
				g2.setColor(properties.backgroundColor);
				g2.fillRect(r.x, r.y, r.width, r.height);
			}
			if (properties.fillPatternType == FillPatternProperties.FILL_PATTERN)
				drawLines(g2, r);
		} finally {
			g2.dispose();
		}
	}

	private void fillGradient(Graphics2D g, Rectangle r) {
		Color from = properties.gradientStartColor;
		Color to = properties.gradientEndColor;
		int x1 = r.x, y1 = r.y, x2 = r.x, y2 = r.y;
		boolean cyclic = false;
		// Each style sets the two end points: the default runs from the left edge to the right
		// edge, 1 from top to bottom, 2 from bottom left to top right, and 3 and 4 from top left
		// to bottom right. Style 5 runs cyclically from the centre to the bottom right corner, so
		// it repeats out past the centre.
		switch (properties.gradientStyle) {
			case 1:
				y2 = r.y + r.height;
				break;
			case 2:
				y1 = r.y + r.height;
				x2 = r.x + r.width;
				break;
			case 3:
			case 4:
				x2 = r.x + r.width;
				y2 = r.y + r.height;
				break;
			case 5:
				x1 = r.x + r.width / 2;
				y1 = r.y + r.height / 2;
				x2 = r.x + r.width;
				y2 = r.y + r.height;
				cyclic = true;
				break;
			default:
				x2 = r.x + r.width;
		}
		g.setPaint(new GradientPaint(x1, y1, from, x2, y2, to, cyclic));
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	private void drawLines(Graphics2D g, Rectangle r) {
		g.setColor(properties.patternColor == null ? Color.black : properties.patternColor);
		int right = r.x + r.width;
		int bottom = r.y + r.height;
		switch (properties.patternStyle) {
			case 1:
				// half tone: every other pixel
				for (int y = r.y; y < bottom; y++)
					for (int x = r.x + (y - r.y) % 2; x < right; x += 2)
						g.fillRect(x, y, 1, 1);
				break;
			case 2:
				horizontal(g, r);
				break;
			case 3:
				vertical(g, r);
				break;
			case 4:
				horizontal(g, r);
				vertical(g, r);
				break;
			case 5:
				// Slashes start at d = -height so that lines entering through the left edge also
				// cover the lower left corner; in a 20 by 10 box, d runs -10, -6, ..., 18.
				for (int d = -r.height; d < r.width; d += GAP)
					g.drawLine(r.x + d, bottom, r.x + d + r.height, r.y);
				break;
			default:
		}
	}

	private static void horizontal(Graphics2D g, Rectangle r) {
		for (int y = r.y; y < r.y + r.height; y += GAP)
			g.drawLine(r.x, y, r.x + r.width, y);
	}

	private static void vertical(Graphics2D g, Rectangle r) {
		for (int x = r.x; x < r.x + r.width; x += GAP)
			g.drawLine(x, r.y, x, r.y + r.height);
	}
}
