package chart.axis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import chart.properties.ChartAxisProperties;

public class ChartAxisTest {

	/**
	 * The axis line runs along y = 100 from x 10 to 310, and the three ticks are 100 pixels apart,
	 * matching the unit width of 100. The labels are anchored at the tick points. The labels are
	 * set before init.
	 */
	private static ChartCategoryAxis bottomAxis(ChartAxisProperties p, String[] labels) {
		ChartCategoryAxis axis = new ChartCategoryAxis(p);
		axis.setLabels(labels);
		axis.init();
		axis.setAxisPosition(ChartAxis.POSITION_BOTTOM);
		axis.setAxisPoint(new float[][] {{10, 100}, {310, 100}});
		float[][] ticks = {{60, 100}, {160, 100}, {260, 100}};
		axis.setMajorTickMarkPoint(ticks);
		axis.setLabelPoint(ticks);
		axis.setUnitWidth(100);
		return axis;
	}

	/**
	 * A bottom category axis is laid out and painted onto an image: the axis line, its tick
	 * marks and its labels draw pixels, and the labels take the room of the longest one.
	 */
	@Test
	public void axisIsLaidOutAndPainted() {
		ChartAxisProperties p = new ChartAxisProperties();
		String[] labels = {"North", "South", "East and West"};
		ChartCategoryAxis axis = bottomAxis(p, labels);
		assertArrayEquals(labels, axis.getLabels());

		Dimension d = axis.getMaxDimensionOfLabels();
		// The expected width comes from the axis's own label text style, so it holds whatever font
		// the platform supplies.
		int longest = (int) p.getLabelTextStyle().getDimension("East and West").getWidth();
		assertEquals(longest, d.width);

		BufferedImage img = new BufferedImage(320, 140, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		axis.paint(g);
		g.dispose();
		// The image starts fully transparent, so any alpha at (150, 100), which lies on the axis
		// line, means the line was drawn.
		assertTrue((img.getRGB(150, 100) >>> 24) != 0);
		int inked = 0;
		// Rows from 102 down lie below the axis line, where bottom labels go. Counting any inked
		// pixel there avoids depending on exact glyph positions.
		for (int y = 102; y < 140; y++)
			for (int x = 0; x < 320; x++)
				if ((img.getRGB(x, y) >>> 24) != 0)
					inked++;
		assertTrue(inked > 0);
	}

	/** Labels placed inside the plot take no room outside it. */
	@Test
	public void insideLabelsTakeNoRoom() {
		ChartAxisProperties p = new ChartAxisProperties();
		p.setLabelPosition(1);
		Dimension d = bottomAxis(p, new String[] {"A", "B", "C"}).getMaxDimensionOfLabels();
		assertEquals(0, d.width);
		assertEquals(0, d.height);
	}

	/** An axis without a position is not painted. */
	@Test
	public void axisWithoutPositionIsNotPainted() {
		ChartCategoryAxis axis = bottomAxis(new ChartAxisProperties(), new String[] {"A", "B", "C"});
		axis.setAxisPosition(ChartAxis.POSITION_NONE);
		BufferedImage img = new BufferedImage(320, 140, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		axis.paint(g);
		g.dispose();
		// This is the same on-line pixel that the first test finds inked.
		assertEquals(0, img.getRGB(150, 100) >>> 24);
	}
}
