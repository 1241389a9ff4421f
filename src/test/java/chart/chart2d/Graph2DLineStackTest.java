package chart.chart2d;

import static org.junit.Assert.assertEquals;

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

public class Graph2DLineStackTest {

	/**
	 * A stacked line chart plots each series on top of the ones before it, on an axis up to
	 * their sum.
	 */
	@Test
	public void stackedLinesAddUp() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B" }));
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

		assertEquals(40, paper.getPrimaryLayer().getMaxValue(), 0);
		Rectangle2D area = paper.getPrimaryLayer().getArea();
		double unit = area.getHeight() / 40;
		double bottom = area.getY() + area.getHeight();
		assertEquals(bottom - 30 * unit, paper.getShapeByItem(1, 0).getBounds2D().getCenterY(), 0.01);
		assertEquals(bottom - 40 * unit, paper.getShapeByItem(1, 1).getBounds2D().getCenterY(), 0.01);
		assertEquals(bottom - 10 * unit, paper.getShapeByItem(0, 0).getBounds2D().getCenterY(), 0.01);
	}
}
