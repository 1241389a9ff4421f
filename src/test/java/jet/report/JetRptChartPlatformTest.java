package jet.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Vector;

import chart.ChartPropertyValues;
import chart.data.ChartDataSetInfo;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;

import org.junit.Test;

public class JetRptChartPlatformTest {

	/** A combined chart keeps both types; its filters and fill turn into the chart package's objects. */
	@Test
	public void chartTypesFiltersAndFill() {
		JetRptChartPlatform chart = new JetRptChartPlatform();
		int bar = ChartPropertyValues.mapTypeFromStrToInt("2DBarStack");
		int line = ChartPropertyValues.mapTypeFromStrToInt("2DLineArray");
		chart.setChartDataSetInfos(new ChartDataSetInfo[] {new ChartDataSetInfo(bar), new ChartDataSetInfo(line)});
		ChartDataSetInfo[] infos = chart.getChartDataSetInfos();
		assertEquals(2, infos.length);
		assertEquals(bar, infos[0].getChartType());
		assertEquals(line, infos[1].getChartType());

		Vector filters = new Vector();
		filters.add("1East");
		filters.add("2>10");
		chart.priFilter.set(filters);
		assertEquals("1East\u00072>10", JetRptChartPlatform.getFilterString(JetRptChartPlatform.getFilter(chart.priFilter)));
		assertNull(JetRptChartPlatform.getFilter(chart.catFilter));

		chart.fillPattern.set(new Integer(0));
		assertNull(chart.getPattern(null));
		chart.fillPattern.set(new Integer(1));
		chart.bgColor.set(Color.orange);
		chart.bgTrans.set(40);
		ChartColorPattern fill = (ChartColorPattern) chart.getPattern(null);
		assertEquals(Color.orange, fill.getColor());
		assertEquals(0.4f, fill.getAlpha(), 0.001f);
	}

	/** An image fill whose name holds ':' (an absolute path or URL) loads that name as given. */
	@Test
	public void imageFillKeepsAbsoluteName() {
		String name = "C:\\img\\bg.png";
		JetRptChartPlatform chart = new JetRptChartPlatform();
		chart.fillPattern.set(new Integer(4));
		chart.image.set(name);
		assertEquals(name, ((ChartCustomizedPattern) chart.getPattern(null)).getFileName());

		JetRptChartCoordinatepaper paper = new JetRptChartCoordinatepaper();
		paper.fillPattern.set(new Integer(4));
		paper.image.set("http://host/bg.png");
		assertEquals("http://host/bg.png", ((ChartCustomizedPattern) paper.getPaperPattern(null)).getFileName());
	}
}
