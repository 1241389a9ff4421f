package jet.report.chart;

import chart.ChartDefinition;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The property of a chart platform that holds its chart definition (the chart types and the
 * data of each axis). A report file keeps the definition's text form; it is read back on first
 * use.
 */
public class JetChartDefinition extends JetProperty {

	public static final String NAME = "ChartDefinition";

	public JetChartDefinition() {
	}

	public JetChartDefinition(JetObject owner, ChartDefinition definition) {
		super(owner, NAME);
		value = definition;
	}

	public ChartDefinition getChartDefinition() {
		// The value is text while it comes from the report file or from set(). The first call
		// parses it once and keeps the object, so later calls return that same definition.
		if (value instanceof String) {
			ChartDefinition def = new ChartDefinition();
			def.readFromString((String) value);
			value = def;
		}
		return (ChartDefinition) value;
	}

	/** the definition's text form, as the report file keeps it */
	public Object getObject() {
		return toUnitString();
	}

	public void set(String s) {
		// Text set here is parsed again on the next getChartDefinition.
		value = s;
	}

	public String toUnitString() {
		if (value instanceof ChartDefinition)
			return ((ChartDefinition) value).writeToString();
		return (String) value;
	}

	public String toString() {
		// A value never set gives null text, shown here as empty.
		String s = toUnitString();
		return s == null ? "" : s;
	}
}
