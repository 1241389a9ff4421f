package jet.report.chart;

import java.util.List;

import jet.ireport.conditional.ControlledProperty;

/**
 * The settings of a show-value fill: its items (ranges or conditions, in order) and the
 * properties given to values no item takes (its ControlledProperty children).
 */
public abstract class JetRptChartShValConditionalCtrl extends JetRptChartShValContainer {

	/**
	 * The items in child order. JetRptChartShValExpCtrlItem extends the range item, so the
	 * conditions of a fill by expressions are returned too.
	 */
	public List getConditionalControlItems() {
		return childrenOf(JetRptChartShValRangeCtrlItem.class);
	}

	/**
	 * Only direct children count; the ControlledProperty children of the items are not included.
	 */
	public List getDefaultControlledProperties() {
		return childrenOf(ControlledProperty.class);
	}
}
