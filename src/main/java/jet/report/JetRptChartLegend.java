package jet.report;

import jet.controls.JetBoolean;

/**
 * The legend of an old style chart (object type 70): whether it is shown, and whether the
 * categories and the series are left out of it. The chart lays it out.
 */
public class JetRptChartLegend extends JRObjectTemplate {

	/**
	 * Set as the object type by the constructor; titles use 69.
	 */
	public static final int LEGEND_TYPE = 70;

	public JetBoolean showlegend;
	public JetBoolean hideCategory;
	public JetBoolean hideSeries;

	public JetRptChartLegend() {
		setObjectType(LEGEND_TYPE);
		// A new legend is shown, and both categories and series appear in it.
		showlegend = new JetBoolean(this, "ShowLegend", true);
		hideCategory = new JetBoolean(this, "HideCategory", false);
		hideSeries = new JetBoolean(this, "HideSeries", false);
	}

	public String getInstancePrefix() {
		return "ChartLegend";
	}
}
