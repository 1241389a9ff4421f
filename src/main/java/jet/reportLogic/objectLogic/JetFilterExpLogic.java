package jet.reportLogic.objectLogic;

import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;

/**
 * The logic of the saved filters of a data container: its own filter, the filters set while
 * browsing and the drill filter.
 */
public interface JetFilterExpLogic {

	/**
	 * The container's own filter; the browsing and drill filters are asked for apart from it.
	 */
	JetFilterExpression getJetFilterExpression(JetRptDataContainer jdc);

	JetFilterExpression getBrowserJetFilterExpression(JetRptDataContainer jdc, int browserUsedType);

	JetFilterExpression getDrillJetFilterExpression(JetRptDataContainer jdc);
}
