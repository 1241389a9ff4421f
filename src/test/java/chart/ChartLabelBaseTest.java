package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import chart.graphics.ChartTextStyle;

public class ChartLabelBaseTest {

	/**
	 * Counts the pixels in the box whose alpha is not zero, that is, pixels that were painted.
	 */
	private static int ink(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((img.getRGB(x, y) >>> 24) != 0)
					n++;
		return n;
	}

	/**
	 * A label is painted from a point on its baseline, to the right; turned a quarter, it is
	 * painted upward from that point instead.
	 */
	@Test
	public void paintsFromItsBaselinePoint() {
		ChartTextStyle style = new ChartTextStyle();
		style.setFontSize(14);
		ChartLabelBase label = new ChartLabelBase("Sales", style);
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		label.paintTextNoRotation(g, 50, 50);
		// From 15 pixels above the baseline to 2 below it, right of the start point, which holds
		// the glyphs of a 14-point font.
		assertTrue(ink(img, 50, 35, 100, 52) > 0);
		// A 2-pixel margin left of the start point is allowed; nothing further left is painted.
		assertEquals(0, ink(img, 0, 0, 48, 100));

		BufferedImage turned = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = turned.createGraphics();
		// The rotation is set on the style after the label was made, so the label reads its style
		// when painting.
		style.setRotation(Math.PI / 2);
		label.paint(g2, 50, 50);
		// Turned, the text runs up from y 50 and sits left of x 52.
		assertTrue(ink(turned, 35, 0, 52, 50) > 0);
		assertEquals(0, ink(turned, 53, 0, 100, 100));
	}

	/** The measured size is kept until cleared, then measured again in the current style. */
	@Test
	public void sizeIsMeasuredAgainAfterClearing() {
		ChartTextStyle style = new ChartTextStyle();
		ChartLabelBase label = new ChartLabelBase("Sales", style);
		// The first measurement is cached by the label.
		label.locate();
		double w = label.getLabelBaseDimension().getWidth();
		style.setFontSize(30);
		// Changing the font size leaves the cached width as it was.
		assertEquals(w, label.getLabelBaseDimension().getWidth(), 0);
		label.clearLabelBaseDimension();
		assertTrue(label.getLabelBaseDimension().getWidth() > w);
	}
}
