package jet.report.chart;

import java.util.Vector;

import jet.controls.JetNumber;

/**
 * How the values of a show value are filled: fill type 0 as usual, 1 by expressions, 2 by
 * ranges, 5 by a condition; with the settings of that fill as its child.
 */
public class JetRptChartShValFillColorFunction extends JetRptChartShValContainer {

	public JetNumber fillColorType;

	public JetRptChartShValFillColorFunction() {
		// 0 as usual, 1 by expressions, 2 by ranges, 5 by a condition. The default is 0.
		fillColorType = new JetNumber(this, "FillColorType", 0);
	}

	public String getInstancePrefix() {
		return "ShValFillColorFunction";
	}

	public int getFillColorType() {
		return fillColorType.get();
	}

	/** The settings of the fill, null when it has none. */
	public JetRptChartShValConditionalCtrl getFillColorFunctionSetting() {
		// Both JetRptChartShValRangeCtrlItems and JetRptChartShValExpCtrlItems match here. Only
		// the first child counts.
		Vector v = childrenOf(JetRptChartShValConditionalCtrl.class);
		return v.isEmpty() ? null : (JetRptChartShValConditionalCtrl) v.firstElement();
	}
}
