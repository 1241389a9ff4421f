package jet.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Measures text in pixels. High precision measures with fractional metrics; otherwise whole
 * pixels of the font metrics are used.
 */
public class TextBreaker {
	/**
	 * No transform, with antialiasing and fractional metrics, so high-precision widths are
	 * measured in the font's own units at 1:1.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final BufferedImage IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	public static Toolkit getDefaultToolkit() {
		return Toolkit.getDefaultToolkit();
	}

	private static FontMetrics metrics(Font f) {
		// Whole-pixel metrics come from a 1x1 image, so no screen or window is needed.
		return IMAGE.getGraphics().getFontMetrics(f);
	}

	public static int charsWidth(String s, Font f, boolean highPrecision) {
		if (s == null || s.length() == 0)
			return 0;
		if (highPrecision) {
			Rectangle2D r = f.getStringBounds(s, FRC);
			// The width is rounded up so that the text never overflows: 10.2 pixels count as 11.
			return (int) Math.ceil(r.getWidth());
		}
		return metrics(f).stringWidth(s);
	}

	/**
	 * @param dpi the resolution the font's size was scaled to; the font already holds pixels of
	 * that device, so the width is measured exactly (fractional metrics) in the same pixels
	 */
	public static int charsWidth(String s, Font f, int dpi) {
		return charsWidth(s, f, true);
	}

	public static float charsHeight(String s, Font f, boolean highPrecision) {
		if (highPrecision)
			return f.getLineMetrics(s == null ? "" : s, FRC).getHeight();
		return metrics(f).getHeight();
	}

	/**
	 * @param align 0 keeps the start of the text, 2 its end, 1 its middle
	 * @return the longest part of the text that fits the width
	 */
	public static String clipString(String s, Font f, int align, int width, boolean highPrecision) {
		if (s == null || charsWidth(s, f, highPrecision) <= width)
			return s;
		int start = 0, end = s.length();
		// Each pass drops one char. Align 1 takes from the start and the end by turns, so the
		// middle stays. The result can be "" when nothing fits.
		while (end > start && charsWidth(s.substring(start, end), f, highPrecision) > width) {
			if (align == 2)
				start++;
			else if (align == 1 && (end - start) % 2 == 0)
				start++;
			else
				end--;
		}
		return s.substring(start, end);
	}
}
