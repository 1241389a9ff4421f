/*
 * Paints a line chart whose show-value condition colours markers by value range, then samples the
 * rendered pixels at two markers' centres. The condition control is set on the platform first, and
 * the data set then reads its conditions from the platform. All of this happens before the
 * platform is initialised, located and painted.
 */
package chart.chart2d;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import chart.ChartPlatform;
import chart.ChartShowValueCondition;
import chart.ChartShowValueConditionControl;
import chart.ChartShowValueInfo;
import chart.ChartShowValueSubCondition;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.graphics.ChartColorPattern;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartPlatformProperties;

public class Graph2DLineConditionTest {

	/**
	 * A range condition of the show value fills the markers whose values fall in its range in
	 * its color, and the others in the other color.
	 */
	@Test
	public void rangeConditionFillsMarkers() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B", "C" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(2), 3);
		set.addSeries(new Chart1DDataSeries(new Number[] { 10, 40, 25 }), "S0");
		m.addChartDataSet(set);

		// A single range sub-condition starting at 30 paints green. Values outside every range get
		// the other colour, magenta.
		ChartShowValueCondition c = new ChartShowValueCondition(new ChartShowValueInfo(0, 2, 0, "Amount"));
		c.setConditionType(ChartShowValueCondition.BY_RANGE);
		ChartShowValueSubCondition high = new ChartShowValueSubCondition();
		high.setStartValue(Float.valueOf(30));
		high.setEndValueType(1);
		high.setFillColor(new ChartColorPattern(Color.green));
		c.addCondition(high);
		c.setOtherColor(new ChartColorPattern(Color.magenta));
		ChartShowValueConditionControl control = new ChartShowValueConditionControl();
		control.addCondition(c);

		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		platform.setBounds(new Rectangle(0, 0, 300, 200));
		platform.setShowValueConditions(control);
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 300, 200));
		platform.add(paper);
		// The data set takes its conditions from the platform, so this call has to come after
		// setShowValueConditions.
		set.setChartConditions(platform);
		set.initCondition();
		platform.init();
		platform.locate();
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		platform.paint(g);
		g.dispose();

		// Item 1 is 40, inside the range from 30, while item 2 is 25, below it.
		Rectangle2D in = paper.getShapeByItem(0, 1).getBounds2D();
		Rectangle2D out = paper.getShapeByItem(0, 2).getBounds2D();
		// Comparing the full ARGB values requires the marker centre to be painted opaque, in
		// exactly the condition colour.
		assertEquals(Color.green.getRGB(), img.getRGB((int) in.getCenterX(), (int) in.getCenterY()));
		assertEquals(Color.magenta.getRGB(), img.getRGB((int) out.getCenterX(), (int) out.getCenterY()));
	}
}
