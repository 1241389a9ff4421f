/*
 * Builds a legend over one data set with two series. The legend has a filter that keeps the first
 * series name and replaces the second, and it lists entries in reverse. The test checks the entry
 * labels and order, and that search finds a series from a point on its legend shape.
 */
package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataFilter;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.properties.ChartLegendProperties;
import chart.properties.ChartPlatformProperties;

public class ChartLegendTest {

	/**
	 * The legend lists the series of the data sets, renamed by its filter and reversed where
	 * asked; a point on an entry finds its series.
	 */
	@Test
	public void legendListsFilteredSeries() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(2), 1);
		set.addSeries(new Chart1DDataSeries(new Number[] { 1 }), "North");
		set.addSeries(new Chart1DDataSeries(new Number[] { 2 }), "South");
		m.addChartDataSet(set);
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		ChartLegendProperties p = new ChartLegendProperties();
		Vector f = new Vector();
		// Filter entries go by series position: North is kept and South is shown as "Sud".
		f.add(new Object[] { Integer.valueOf(ChartDataFilter.KEEP), null });
		f.add(new Object[] { Integer.valueOf(ChartDataFilter.REPLACE), "Sud" });
		p.setLegendFilter(new ChartDataFilter(f));
		// Reversing puts the renamed South first, so entry 0 is "Sud" and entry 1 is "North".
		p.setReverseLabels(true);
		ChartLegend legend = new ChartLegend(platform, p);
		// locate lays out the entries inside these bounds, and getShapeBySeries and search depend
		// on that layout.
		legend.setBounds(new Rectangle(0, 0, 100, 60));
		legend.locate();

		assertEquals(2, legend.getEntryCount());
		assertEquals("Sud", legend.getEntryLabel(0));
		assertEquals("North", legend.getEntryLabel(1));
		Rectangle2D north = legend.getShapeBySeries(0).getBounds2D();
		// Clicking the centre of series 0's shape gives back { 0, -1 }, with 0 as the index of
		// North.
		assertArrayEquals(new int[] { 0, -1 }, legend.search((int) north.getCenterX(), (int) north.getCenterY()));
		// The far corner of the bounds holds no entry, so search returns null.
		assertNull(legend.search(99, 59));
	}
}
