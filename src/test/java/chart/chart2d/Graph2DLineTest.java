/*
 * Builds line charts from value tables, paints the whole platform into an image, and checks the
 * graph class chosen, the axis range, marker positions and hit testing. Positions come from the
 * primary layer's area, measured up from its bottom in a unit of pixels per value. The tests cover
 * percent lines, a category that sums to zero, null values and a scroll window over the
 * categories.
 */
package chart.chart2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import chart.ChartPlatform;
import chart.ChartScrollBar;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartPlatformProperties;

public class Graph2DLineTest {

	/**
	 * Categories are named C0, C1 and so on, one for each value of the first series. The same info
	 * is registered both as the model's data set info and on the data set itself.
	 */
	private static ChartDataSetModel model(int type, Number[][] series) {
		ChartDataSetModel m = new ChartDataSetModel();
		String[] cats = new String[series[0].length];
		for (int i = 0; i < cats.length; i++)
			cats[i] = "C" + i;
		m.setCategoryNames(Arrays.asList(cats));
		ChartDataSetInfo info = new ChartDataSetInfo(type);
		m.setDatasetInfos(new ChartDataSetInfo[] { info });
		Chart1DDataSet set = new Chart1DDataSet(info, cats.length);
		for (int i = 0; i < series.length; i++)
			set.addSeries(new Chart1DDataSeries(series[i]), "S" + i);
		m.addChartDataSet(set);
		return m;
	}

	/**
	 * The platform and paper are sized to the image and the optional scroll bar is attached. The
	 * platform is then initialised, located and painted onto the image as it stands, without
	 * clearing it first.
	 */
	private static Chart2DPaper draw(ChartDataSetModel m, ChartScrollBar scroll, BufferedImage img) {
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		platform.setBounds(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
		paper.setScrollBar(scroll);
		platform.add(paper);
		platform.init();
		platform.locate();
		Graphics2D g = img.createGraphics();
		platform.paint(g);
		g.dispose();
		return paper;
	}

	/**
	 * Returns the vertical centre of the marker shape of series s at the given item, used as its
	 * plotted height.
	 */
	private static double centerY(Chart2DPaper paper, int s, int item) {
		return paper.getShapeByItem(s, item).getBounds2D().getCenterY();
	}

	/**
	 * A percent line chart is drawn from a data set: each value is plotted as its share of its
	 * category's absolute sum (2 of 2 and -6 gives 0.25, -6 gives -0.75) on a -1..1 axis, and
	 * the series' markers are painted.
	 */
	@Test
	public void percentLineChartIsDrawnFromDataSet() {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		// In category 0, |2|+|-6| = 8, giving shares of 0.25 and -0.75. In category 1, 1 and 3
		// over 4 give 0.25 and 0.75.
		Chart2DPaper paper = draw(model(2 | ChartTypeInfo.SUB_512,
				new Number[][] { { 2, 1 }, { -6, 3 } }), null, img);
		assertTrue(paper.getGraphs().get(0) instanceof Graph2DLineP);
		Rectangle2D area = paper.getPrimaryLayer().getArea();
		assertEquals(-1, paper.getPrimaryLayer().getMinValue(), 0);
		// The axis runs from -1 to 1, a span of 2, so a value v sits (v+1)*unit above the bottom.
		// For example, 0.25 gives 1.25 units, -0.75 gives 0.25 and 0.75 gives 1.75.
		double unit = area.getHeight() / 2;
		double bottom = area.getY() + area.getHeight();
		assertEquals(bottom - unit * 1.25, centerY(paper, 0, 0), 0.01);
		assertEquals(bottom - unit * 0.25, centerY(paper, 1, 0), 0.01);
		assertEquals(bottom - unit * 1.75, centerY(paper, 1, 1), 0.01);
		Rectangle2D marker = paper.getShapeByItem(0, 0).getBounds2D();
		// A non-zero alpha at the marker's centre shows that something was painted there.
		assertTrue((img.getRGB((int) marker.getCenterX(), (int) marker.getCenterY()) >>> 24) != 0);
		assertArrayEquals(new int[] { 0, 0 },
				paper.search((int) marker.getCenterX(), (int) marker.getCenterY()));
	}

	/**
	 * A category whose values sum to 0 is plotted at 0 rather than divided by zero; the next
	 * category's 1 of 1 and 1 is drawn half way up.
	 */
	@Test
	public void percentLineKeepsZeroSumCategory() {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Chart2DPaper paper = draw(model(2 | ChartTypeInfo.SUB_512,
				new Number[][] { { 0, 1 }, { 0, 1 } }), null, img);
		Rectangle2D area = paper.getPrimaryLayer().getArea();
		// Category 0 sums to 0 and is drawn at the bottom, which is value 0 on this axis. Category
		// 1's share of 1 out of 2 is drawn half way up.
		assertEquals(area.getY() + area.getHeight(), centerY(paper, 0, 0), 0.01);
		assertEquals(area.getY() + area.getHeight() / 2, centerY(paper, 0, 1), 0.01);
	}

	/**
	 * A plain line chart plots raw values on a rounded axis; a null value gets no marker, and a
	 * scroll window shows only its categories.
	 */
	@Test
	public void plainLineNullValueAndScrollWindow() {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		// The axis maximum of 40 is the largest value, reached by item 2, which therefore sits at
		// the area's top.
		Chart2DPaper paper = draw(model(2, new Number[][] { { 10, null, 40, 35 } }), null, img);
		assertTrue(paper.getGraphs().get(0) instanceof Graph2DLineSt);
		assertEquals(40, paper.getPrimaryLayer().getMaxValue(), 0);
		// The null item still has a shape, but its bounds are empty.
		assertTrue(paper.getShapeByItem(0, 1).getBounds2D().isEmpty());
		Rectangle2D area = paper.getPrimaryLayer().getArea();
		assertEquals(area.getY(), centerY(paper, 0, 2), 0.01);

		// A scroll bar of 2 and 2 leaves two categories, items 2 and 3. Item 1 then has no shape
		// at all, and item 2 sits at the left edge of the area taken from the first, unscrolled
		// drawing.
		paper = draw(model(2, new Number[][] { { 10, null, 40, 35 } }), new ChartScrollBar(2, 2), img);
		assertNull(paper.getShapeByItem(0, 1));
		assertNotNull(paper.getShapeByItem(0, 3));
		assertEquals(2, ((Graph2DLine) paper.getGraphs().get(0)).getItemCount());
		assertEquals(area.getX(), paper.getShapeByItem(0, 2).getBounds2D().getCenterX(), 0.01);
	}
}
