/*
 * Builds a two-category bar chart through the full platform setup and checks the laid-out bar
 * geometry against the primary layer's area and value range. Heights are compared in a unit of
 * pixels per value, which is the area height divided by the axis maximum. Because of that, the
 * checks hold whatever round maximum the axis picks.
 */
package chart.chart2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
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

public class Graph2DBarTest {

	/**
	 * Series i is named Si, over categories A and B. The paper is added to the platform and the
	 * platform is then initialised and located, so the returned paper already has its area and
	 * item shapes.
	 */
	private static Chart2DPaper paper(int type, Number[][] series) {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(type), 2);
		for (int i = 0; i < series.length; i++)
			set.addSeries(new Chart1DDataSeries(series[i]), "S" + i);
		m.addChartDataSet(set);
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 300, 200));
		platform.add(paper);
		platform.init();
		platform.locate();
		return paper;
	}

	/**
	 * Side-by-side bars share their category's unit and rise from 0 to their values; a missing
	 * value has no bar, and a point on a bar finds its series and category.
	 */
	@Test
	public void sideBySideBars() {
		// Type 0 is a side-by-side bar chart, and S1's null for category B should give no shape at
		// all.
		Chart2DPaper p = paper(0, new Number[][] { { 10, 20 }, { 30, null } });
		assertEquals(false, p.isLineUnit());
		Rectangle2D area = p.getPrimaryLayer().getArea();
		double unit = area.getHeight() / p.getPrimaryLayer().getMaxValue();
		Rectangle2D b0 = p.getShapeByItem(0, 0).getBounds2D();
		Rectangle2D b1 = p.getShapeByItem(1, 0).getBounds2D();
		assertEquals(area.getY() + area.getHeight(), b0.getMaxY(), 0.01);
		assertEquals(10 * unit, b0.getHeight(), 0.01);
		assertEquals(30 * unit, b1.getHeight(), 0.01);
		// The two bars of one category touch: S0's right edge is S1's left edge.
		assertEquals(b0.getMaxX(), b1.getMinX(), 0.01);
		assertNull(p.getShapeByItem(1, 1));
		// The centre of S1's bar in category A is found as series 1, category 0.
		assertArrayEquals(new int[] { 1, 0 }, p.search((int) b1.getCenterX(), (int) b1.getCenterY()));
	}

	/**
	 * Percent bars stack the shares of their category's absolute sum up to the top of a 0..1
	 * axis.
	 */
	@Test
	public void percentBarsFillTheAxis() {
		// Category A holds 1 and 3, an absolute sum of 4. S0's bar is therefore 1/4 of the area
		// height, and S1's 3/4 sits on top of it, ending exactly at the area's top.
		Chart2DPaper p = paper(0 | ChartTypeInfo.SUB_512, new Number[][] { { 1, 3 }, { 3, 1 } });
		assertEquals(1, p.getPrimaryLayer().getMaxValue(), 0);
		Rectangle2D area = p.getPrimaryLayer().getArea();
		Rectangle2D lower = p.getShapeByItem(0, 0).getBounds2D();
		Rectangle2D upper = p.getShapeByItem(1, 0).getBounds2D();
		assertEquals(area.getHeight() * 0.25, lower.getHeight(), 0.01);
		assertEquals(lower.getMinY(), upper.getMaxY(), 0.01);
		assertEquals(area.getY(), upper.getMinY(), 0.01);
	}
}
