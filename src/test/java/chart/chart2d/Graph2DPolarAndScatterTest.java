package chart.chart2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import chart.ChartPlatform;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartPlatformProperties;

public class Graph2DPolarAndScatterTest {

	/**
	 * Four categories on a 400 by 300 paper.
	 */
	private static Chart2DPaper paper(int type, Number[][] series) {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B", "C", "D" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(type), 4);
		for (int i = 0; i < series.length; i++)
			set.addSeries(new Chart1DDataSeries(series[i]), "S" + i);
		m.addChartDataSet(set);
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 400, 300));
		platform.add(paper);
		platform.init();
		platform.locate();
		return paper;
	}

	private static BufferedImage picture(Chart2DPaper p) {
		// An RGB image with a white background, so painted pixels are counted as non-white.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 300);
		p.paint(g);
		g.dispose();
		return img;
	}

	/** The number of pixels of the picture of the paper that are not white. */
	private static int painted(Chart2DPaper p) {
		BufferedImage img = picture(p);
		int n = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					n++;
		return n;
	}

	/**
	 * A pie per series, its slices in proportion to the absolute values from the top clockwise;
	 * a zero or missing value has no slice, the axes are hidden and a point on a slice finds it.
	 */
	@Test
	public void pieSlicesShareTheirSeriesSum() {
		// S0 has an absolute sum of 4: A and B take a quarter each, C a half, and D (0) nothing.
		// S1 also sums to 4: A takes 3/4 and C 1/4. Its null B and zero D get no slice.
		Chart2DPaper p = paper(4, new Number[][] { { 1, 1, -2, 0 }, { 3, null, 1, 0 } });
		assertFalse(p.getAxisX1().isShow());
		assertFalse(p.getAxisY1().isShow());
		Rectangle2D pie0 = p.getShapeBySeries(0).getBounds2D();
		// the first pie: A is the quarter from the top to the right, C the half on the left
		Rectangle2D a = p.getShapeByItem(0, 0).getBounds2D();
		// A covers 0..90 degrees clockwise from the top. Its bounds run from the center to the
		// right edge and from the top, which is half the pie's width.
		assertEquals(pie0.getCenterX(), a.getMinX(), 0.5);
		assertEquals(pie0.getMinY(), a.getMinY(), 0.5);
		assertEquals(pie0.getWidth() / 2, a.getWidth(), 0.5);
		Rectangle2D c = p.getShapeByItem(0, 2).getBounds2D();
		// C covers 180..360 degrees, the whole left half, so its height is the full pie height.
		assertEquals(pie0.getMinX(), c.getMinX(), 0.5);
		assertEquals(pie0.getHeight(), c.getHeight(), 0.5);
		assertNull(p.getShapeByItem(0, 3));
		assertNull(p.getShapeByItem(1, 1));
		// Five pixels in from the left edge at mid height lies inside C.
		assertArrayEquals(new int[] { 0, 2 }, p.search((int) (pie0.getMinX() + 5), (int) pie0.getCenterY()));
		assertTrue(painted(p) > 1000);
		// a slice has its category's colour in every pie: A in both, C another
		BufferedImage img = picture(p);
		Rectangle2D pie1 = p.getShapeBySeries(1).getBounds2D();
		// A quarter of the pie width is half the radius, which keeps the samples well inside the
		// slices.
		int r = (int) (pie0.getWidth() / 4);
		// Up-right of the center in pie 0 lies in A. Right of the center in pie 1 lies in A too,
		// since A spans 0..270 degrees there.
		int a0 = img.getRGB((int) pie0.getCenterX() + r, (int) pie0.getCenterY() - r);
		assertEquals(a0, img.getRGB((int) pie1.getCenterX() + r, (int) pie1.getCenterY()));
		assertTrue(a0 != img.getRGB((int) pie0.getCenterX() - r, (int) pie0.getCenterY()));
	}

	/** A donut leaves the middle of its pie empty. */
	@Test
	public void donutHasAHole() {
		// The values sum to 10. D is last and takes 4/10, covering 216..360 degrees, which
		// includes the left side at mid height.
		Chart2DPaper p = paper(4 | ChartTypeInfo.SUB_256, new Number[][] { { 1, 2, 3, 4 } });
		Rectangle2D pie = p.getShapeBySeries(0).getBounds2D();
		assertNull(p.search((int) pie.getCenterX(), (int) pie.getCenterY()));
		assertArrayEquals(new int[] { 0, 3 }, p.search((int) (pie.getMinX() + 3), (int) pie.getCenterY()));
	}

	/**
	 * A radar puts each category on a spoke, the first straight up, and a value at the top of
	 * the range on the outer ring; the axes are hidden.
	 */
	@Test
	public void radarPolygonsSitOnTheSpokes() {
		// The spokes are 90 degrees apart: A up, B right, C down, D left. The value 0 sits at the
		// center.
		Chart2DPaper p = paper(5, new Number[][] { { 10, 5, 0, 5 } });
		assertFalse(p.getAxisY1().isShow());
		Rectangle2D area = p.getPrimaryLayer().getArea();
		double max = p.getPrimaryLayer().getMaxValue();
		Rectangle2D top = p.getShapeByItem(0, 0).getBounds2D();
		Rectangle2D right = p.getShapeByItem(0, 1).getBounds2D();
		Rectangle2D none = p.getShapeByItem(0, 2).getBounds2D();
		// The expected radius is 0.9 of half the smaller side of the area.
		double radius = Math.min(area.getWidth(), area.getHeight()) / 2 * 0.9;
		assertEquals(area.getCenterX(), top.getCenterX(), 0.5);
		assertEquals(area.getCenterY() - radius * 10 / max, top.getCenterY(), 0.5);
		assertEquals(area.getCenterX() + radius * 5 / max, right.getCenterX(), 0.5);
		assertEquals(area.getCenterY(), right.getCenterY(), 0.5);
		assertEquals(area.getCenterX(), none.getCenterX(), 0.5);
		assertEquals(area.getCenterY(), none.getCenterY(), 0.5);
		assertTrue(painted(p) > 300);
	}

	/**
	 * Scatter marks sit at their categories' places and their values' heights, at the running
	 * sums for the stack sub type; the side by side sub type is not a percent axis.
	 */
	@Test
	public void scatterMarksAtTheirValues() {
		// Four categories span the width with the first and last at the edges, so B sits a third
		// of the way across.
		Chart2DPaper p = paper(8, new Number[][] { { 10, 20, null, 40 }, { 5, 5, 5, 5 } });
		assertTrue(p.getAxisY1().isShow());
		Rectangle2D area = p.getPrimaryLayer().getArea();
		double unit = area.getHeight() / p.getPrimaryLayer().getRange();
		Rectangle2D m = p.getShapeByItem(0, 1).getBounds2D();
		assertEquals(area.getMaxY() - 20 * unit, m.getCenterY(), 0.5);
		assertEquals(area.getX() + area.getWidth() / 3, m.getCenterX(), 0.5);
		assertNull(p.getShapeByItem(0, 2));

		// S1 at B sits on S0: 20 + 5 = 25.
		Chart2DPaper stack = paper(8 | ChartTypeInfo.SUB_256, new Number[][] { { 10, 20, 30, 40 }, { 5, 5, 5, 5 } });
		double su = stack.getPrimaryLayer().getArea().getHeight() / stack.getPrimaryLayer().getRange();
		assertEquals(stack.getPrimaryLayer().getArea().getMaxY() - 25 * su,
				stack.getShapeByItem(1, 1).getBounds2D().getCenterY(), 0.5);

		Chart2DPaper side = paper(8 | ChartTypeInfo.SUB_512, new Number[][] { { 10, 20, 30, 40 } });
		// The maximum reaches the largest raw value, not 1.
		assertTrue(side.getPrimaryLayer().getMaxValue() >= 40);
		assertTrue(painted(p) > 100);
	}
}
