package jet.report.chart;

import java.util.List;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.ireport.conditional.ControlledProperty;

/**
 * One range of a show-value fill by ranges: values from its start to its end value get the
 * properties it controls (ControlledProperty children: the fill color, the value), and are
 * shown in the legend under its label, or a customized one.
 */
public class JetRptChartShValRangeCtrlItem extends JetRptChartShValContainer {

	public JetString startValue;
	public JetString endValue;
	public JetBoolean customizedLabel;
	public JetString label;

	public JetRptChartShValRangeCtrlItem() {
		// The bounds are kept as strings, both "0" by default.
		startValue = new JetString(this, "StartValue", "0");
		endValue = new JetString(this, "EndValue", "0");
		customizedLabel = new JetBoolean(this, "IsCustomizedLabel", false);
		// The field is named label, but the property name is "CustomizedLabel". It starts empty.
		label = new JetString(this, "CustomizedLabel", "");
	}

	public String getInstancePrefix() {
		return "ShValRangeCtrlItem";
	}

	public String getStartValue() {
		return startValue.get();
	}

	public String getEndValue() {
		return endValue.get();
	}

	public boolean isCustomizedLabel() {
		return customizedLabel.get();
	}

	public String getCustomizedLabel() {
		return label.get();
	}

	/**
	 * Only the ControlledProperty children of this range.
	 */
	public List getControlledProperties() {
		return childrenOf(ControlledProperty.class);
	}
}
