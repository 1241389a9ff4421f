package jet.report.chart;

/**
 * The settings of a show-value fill by expressions: its conditions
 * (JetRptChartShValExpCtrlItem children) and the label of the other values.
 */
public class JetRptChartShValExpCtrlItems extends JetRptChartShValRangeCtrlItems {

	/**
	 * The bound and label settings are those of the ranges; only the prefix differs.
	 */
	public String getInstancePrefix() {
		return "ShValExpCtrlItems";
	}
}
