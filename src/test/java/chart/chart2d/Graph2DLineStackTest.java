/*
 * Lays out stacked line and area charts over two categories and checks that each series is drawn
 * at the running sum of itself and the series before it. Positions are computed in a unit of
 * pixels per value from the primary layer's area, measured up from the bottom edge. The area test
 * also paints the paper and reads pixel colours inside each band.
 */
package chart.chart2d;

import static org.junit.Assert.assertEquals;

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
import chart.graphics.ChartColorPattern;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartPlatformProperties;

public class Graph2DLineStackTest {

	/**
	 * A stacked line chart plots each series on top of the ones before it, on an axis up to
	 * their sum.
	 */
	@Test
	public void stackedLinesAddUp() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B" }));
		// Sub type 256 on line type 2 stacks the series.
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(2 | ChartTypeInfo.SUB_256), 2);
		set.addSeries(new Chart1DDataSeries(new Number[] { 10, 30 }), "S0");
		set.addSeries(new Chart1DDataSeries(new Number[] { 20, 10 }), "S1");
		m.addChartDataSet(set);
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 300, 200));
		platform.add(paper);
		platform.init();
		platform.locate();

		// The category sums are 10+20=30 for A and 30+10=40 for B, so the axis tops out at 40.
		assertEquals(40, paper.getPrimaryLayer().getMaxValue(), 0);
		Rectangle2D area = paper.getPrimaryLayer().getArea();
		double unit = area.getHeight() / 40;
		double bottom = area.getY() + area.getHeight();
		// S1 sits on S0, at 10+20=30 in A and 30+10=40 in B, while S0 stays at its own 10.
		assertEquals(bottom - 30 * unit, paper.getShapeByItem(1, 0).getBounds2D().getCenterY(), 0.01);
		assertEquals(bottom - 40 * unit, paper.getShapeByItem(1, 1).getBounds2D().getCenterY(), 0.01);
		assertEquals(bottom - 10 * unit, paper.getShapeByItem(0, 0).getBounds2D().getCenterY(), 0.01);
	}

	/**
	 * A stacked area chart fills each series' area down to 0, the upper series first, so each
	 * band between two running sums shows its own series' pattern.
	 */
	@Test
	public void stackedAreasShowEachBand() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(3 | ChartTypeInfo.SUB_256), 2);
		set.addSeries(new Chart1DDataSeries(new Number[] { 10, 10 }), "S0");
		set.addSeries(new Chart1DDataSeries(new Number[] { 10, 10 }), "S1");
		m.addChartDataSet(set);
		ChartPlatformProperties pp = new ChartPlatformProperties();
		// Blue is the first pattern and red the second, so S0's band is expected in blue and S1's
		// in red.
		pp.setPatterns(new ChartColorPattern[] { new ChartColorPattern(java.awt.Color.blue),
				new ChartColorPattern(java.awt.Color.red) });
		ChartPlatform platform = new ChartPlatform(null, m, pp);
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 300, 200));
		platform.add(paper);
		platform.init();
		platform.locate();
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		paper.paint(g);
		g.dispose();

		Rectangle2D area = paper.getPrimaryLayer().getArea();
		int x = (int) area.getCenterX();
		double bottom = area.getY() + area.getHeight();
		double unit = area.getHeight() / paper.getPrimaryLayer().getMaxValue();
		// Both series are 10, so the band from 0 to 10 belongs to S0 and the band from 10 to 20 to
		// S1. Sampling at 5 and 15 lands in the middle of each band.
		assertEquals(java.awt.Color.blue.getRGB(), img.getRGB(x, (int) (bottom - 5 * unit)));
		assertEquals(java.awt.Color.red.getRGB(), img.getRGB(x, (int) (bottom - 15 * unit)));
	}
}
