package jet.rptservice.api;

import java.util.List;

import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.report.JetRptSortContainer;

/**
 * What a dashboard holding the reports sets for them: the filters and sorts of its browse
 * actions and the values and expressions of its filter controls. When a report runs in a
 * dashboard, these take the place of the report's own.
 */
public interface DashboardEnv {

	/**
	 * Keyed by data container name; getBrowseSort is keyed by object name.
	 */
	IBooleanExpression getBrowseFilter(String dataContName);

	JetRptSortContainer getBrowseSort(String objName);

	/**
	 * Keyed by filter control name. The list takes the place of the report's own selections.
	 */
	List getFilterControlCurrValues(String name);

	/** @return the filter the filter controls put on the data container, or null */
	IExpression getFilterControlExpression(String dataContName);

	/** The values a filter control of the dashboard offers. */
	JDbBufferData getFilterControlValueList(String filterControlName);
}
