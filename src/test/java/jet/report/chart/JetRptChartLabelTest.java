package jet.report.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import chart.properties.ChartLabelProperties;

public class JetRptChartLabelTest {

	/** The enumerated settings of a label go to the chart as numbers and come back by name. */
	@Test
	public void labelSettingsRoundTrip() {
		JetRptChartLabel label = new JetRptChartLabel();
		label.text.set("Sales");
		label.textAlignment.set("RightBottom");
		label.iconAlignment.set("Top-Center");
		label.iconStyle.set("Diamond");
		label.titleType.set("XTitle");

		ChartLabelProperties p = label.getChartLabelProperties();
		// RightBottom is the chart's text alignment 8.
		assertEquals(8, p.getTextAlignment());
		// the first icon style name is no icon, so Diamond is the chart's style 1
		assertEquals(1, p.getIcon().getIconStyle());
		// XTitle is the chart's title type 2.
		assertEquals(2, p.getTitleType());

		// A new label filled from those numbers shows the same names, so the name lists and the
		// chart's numbers must stay in step.
		JetRptChartLabel back = new JetRptChartLabel();
		back.setChartLabelProperties(p);
		assertEquals("Sales", back.text.get());
		assertEquals("RightBottom", back.textAlignment.toString());
		assertEquals("Top-Center", back.iconAlignment.toString());
		assertEquals("Diamond", back.iconStyle.toString());
		assertEquals("XTitle", back.titleType.toString());
	}
}
