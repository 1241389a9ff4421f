package jet.report.chart;

import java.util.Vector;

import jet.report.filter.JetFilterExpression;

/**
 * One condition of a show-value fill by expressions: values for which its filter expression
 * (its JetFilterExpression child) holds get the properties it controls.
 */
public class JetRptChartShValExpCtrlItem extends JetRptChartShValRangeCtrlItem {

	public String getInstancePrefix() {
		return "ShValExpCtrlItem";
	}

	/** The expression of the condition, null when it has none. */
	public JetFilterExpression getJFilterExpression() {
		// Only the first filter child counts; any later ones are ignored.
		Vector v = childrenOf(JetFilterExpression.class);
		return v.isEmpty() ? null : (JetFilterExpression) v.firstElement();
	}
}
