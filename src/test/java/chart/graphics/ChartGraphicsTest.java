package chart.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ChartGraphicsTest {

	private static int inkAt(ChartPenStyle pen) {
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		pen.draw(g, new Line2D.Float(0, 10, 19, 10));
		g.dispose();
		return img.getRGB(10, 10) >>> 24;
	}

	/** A solid pen draws its line; the null pen style draws nothing. */
	@Test
	public void nullPenDrawsNothing() {
		ChartPenStyle pen = new ChartPenStyle();
		pen.setPenWidth(3);
		assertTrue(inkAt(pen) > 0);
		pen.setDashPattern(ChartPenStyle.NULL_PEN);
		assertEquals(0, inkAt(pen));
	}

	/**
	 * A fill's alpha is its transparency: 0 paints the color opaque, 0.5 half seen, and no fill
	 * paints nothing.
	 */
	@Test
	public void alphaIsTransparency() {
		ChartColorPattern c = new ChartColorPattern(Color.red);
		assertEquals(255, c.getPaintColor().getAlpha());
		c.setAlpha(0.5f);
		assertEquals(128, c.getPaintColor().getAlpha());
		c.setNoFill(true);
		assertNull(c.getPaint(new Rectangle2D.Float(0, 0, 10, 10)));
	}

	/**
	 * With word wrap on, a text is broken into lines no wider than the wrap width, and a
	 * quarter turn swaps its width and height.
	 */
	@Test
	public void textIsWrappedAndRotated() {
		ChartTextStyle s = new ChartTextStyle();
		s.setFontSize(12);
		Rectangle2D one = s.getDimension("alpha beta gamma");
		s.setWordWrapper(true);
		s.setWordWrap((float) one.getWidth() / 2);
		assertTrue(s.getLines("alpha beta gamma").size() > 1);
		assertTrue(s.getDimension("alpha beta gamma").getWidth() <= one.getWidth() / 2 + 1);
		s.setWordWrapper(false);
		s.setRotation(Math.PI / 2);
		Rectangle2D turned = s.getDimension("alpha beta gamma");
		assertEquals(one.getWidth(), turned.getHeight(), 0.5);
		assertEquals(one.getHeight(), turned.getWidth(), 0.5);
	}

	/** A cloned text style's gradient fill is its own: changing it leaves the original as it was. */
	@Test
	public void clonedGradientFillIsOwn() {
		ChartTextStyle s = new ChartTextStyle();
		s.setFontColor(new ChartGradientPattern(0));
		ChartGradientPattern g = (ChartGradientPattern) ((ChartTextStyle) s.clone()).getFontColor();
		g.getStartColor().setColor(Color.red);
		g.getEndPoint().x = 0;
		ChartGradientPattern orig = (ChartGradientPattern) s.getFontColor();
		assertEquals(Color.white, orig.getStartColor().getColor());
		assertEquals(1f, orig.getEndPoint().x, 0f);
	}
}
