package jet.report.chart;

import java.util.Vector;

import chart.properties.ChartMessageProperties;

import jet.controls.JetNumber;
import jet.report.JetRptObject;

/**
 * The messages (event to action settings) of the values of one chart type of a chart
 * platform: the ChartMessageProperties whose chart type is this table's.
 */
public class JetRptChartShowValueEToATable extends JetRptObject {

	public JetNumber forChartType;

	private Vector messages = new Vector();

	public JetRptChartShowValueEToATable() {
		forChartType = new JetNumber(this, "ForChartType", 0);
	}

	/**
	 * A table built for a chart type takes only the messages of that type.
	 */
	public JetRptChartShowValueEToATable(int chartType) {
		this();
		forChartType.set(chartType);
	}

	public String getInstancePrefix() {
		return "ShowValueEToATable";
	}

	/** The chart type, as the Integer key messages are grouped by. */
	public Integer getForChartType() {
		// A new Integer on each call, so it must be compared with equals, not ==.
		return new Integer(forChartType.get());
	}

	/**
	 * The live list, not a copy.
	 */
	public Vector getValuesEventToActionAsList() {
		return messages;
	}

	/** Takes the messages of this table's chart type; the others are left out. */
	public void setValuesEventToActionAsList(Vector v) {
		// Replaces the list rather than adding to it; a null list leaves it empty.
		messages = new Vector();
		for (int i = 0; v != null && i < v.size(); i++) {
			// Every element must be a ChartMessageProperties, or the cast fails.
			ChartMessageProperties p = (ChartMessageProperties) v.get(i);
			if (p.getChartType() == forChartType.get())
				messages.addElement(p);
		}
	}
}
