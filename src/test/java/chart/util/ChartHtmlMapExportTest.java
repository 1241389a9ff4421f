/*
 * Lays out a one-series line chart, exports its HTML image map, and checks the number and text of
 * the area tags produced.
 */
package chart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import chart.ChartPlatform;
import chart.chart2d.Chart2DPaper;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartPlatformProperties;

public class ChartHtmlMapExportTest {

	/**
	 * A located line chart gives one map area per item that has a value, linking to the item
	 * hyperlink (the category link when there is none), titled with its series and category.
	 */
	@Test
	public void areasForItemsWithValues() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "Jan", "Feb" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(2), 2);
		// Feb is null, so only Jan's item should give an area.
		set.addSeries(new Chart1DDataSeries(new Number[] { 5, null }), "Sales");
		m.addChartDataSet(set);
		ChartPlatform platform = new ChartPlatform(null, m, new ChartPlatformProperties());
		platform.setBounds(new Rectangle(0, 0, 200, 100));
		Chart2DPaper paper = new Chart2DPaper(platform, new ChartCoordinatePaperProperties());
		paper.setBounds(new Rectangle(0, 0, 200, 100));
		platform.add(paper);
		platform.init();
		platform.locate();

		ChartHtmlMapExport export = new ChartHtmlMapExport(platform);
		// The second argument is the only link given, so the area's href is that link, with &
		// written as &amp;.
		export.exportHTML("", "cat.jsp?a=1&b=2", null);
		List areas = export.getResultMap();
		assertEquals(1, areas.size());
		String area = (String) areas.get(0);
		assertTrue(area, area.startsWith("<area shape=\"rect\" coords=\""));
		assertTrue(area, area.indexOf("href=\"cat.jsp?a=1&amp;b=2\"") > 0);
		assertTrue(area, area.indexOf("title=\"Sales, Jan\"") > 0);
	}
}
