package jet.report.chart;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * The settings of a show-value fill by ranges: the ranges, whether the range bounds are taken
 * as percents (based on a function of the values), and the legend label of the other values
 * ("Other" unless customized).
 */
public class JetRptChartShValRangeCtrlItems extends JetRptChartShValConditionalCtrl {

	public JetBoolean enableBasedOnFunction;
	public JetBoolean customizedDefaultLabel;
	public JetString defaultLabel;

	public JetRptChartShValRangeCtrlItems() {
		// When EnableBasedOnFunction is true, the range bounds are read as percents.
		enableBasedOnFunction = new JetBoolean(this, "EnableBasedOnFunction", false);
		customizedDefaultLabel = new JetBoolean(this, "IsCustomizedDefaultLabel", false);
		// The text starts as "Other". The property is named "CustomizedDefaultLabel".
		defaultLabel = new JetString(this, "CustomizedDefaultLabel", "Other");
	}

	public String getInstancePrefix() {
		return "ShValRangeCtrlItems";
	}

	public boolean isEnableBasedOnFunction() {
		return enableBasedOnFunction.get();
	}

	public boolean isCustomizedDefaultLabel() {
		return customizedDefaultLabel.get();
	}

	public String getCustomizedDefaultLabel() {
		return defaultLabel.get();
	}
}
