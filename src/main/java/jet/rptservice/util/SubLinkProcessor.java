package jet.rptservice.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.reportset.DataSet;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;

/**
 * Turns the sub links of a sub report into the condition on its data. A link whose sub column
 * names a parameter of the engine passes its value to that parameter (see
 * JReportEngine.refreshParamValuesFromSubLinks) and is no condition; the other links are joined
 * with AND.
 */
public class SubLinkProcessor {

	/** parameter name -> ParamDesc of the engine */
	private Hashtable params;

	public SubLinkProcessor(Hashtable params) {
		this.params = params;
	}

	/**
	 * @return the condition of the sub links of the container on its data set, or null when
	 *         there is none
	 */
	public IExpression getExpression(JSubLinkContainer container, JetUUniverse universe)
			throws JRScheduleException, ConditionException {
		List subLinks = container.getSubLinks();
		DataSet dataSet = container.getDataSet();
		if (subLinks == null || subLinks.isEmpty() || dataSet == null)
			return null;

		List conditions = new ArrayList();
		for (int i = 0; i < subLinks.size(); i++) {
			DbValueComparer link = (DbValueComparer) subLinks.get(i);
			String column = link.getColumnName();
			// The column is upper-cased before the lookup, so it only matches parameters keyed in
			// upper case: a column "Year" matches "YEAR". Such a link passes a parameter value and
			// is no condition.
			if (params != null && column != null && params.containsKey(column.toUpperCase()))
				continue;
			conditions.add(link);
		}
		// When every link feeds a parameter there is no condition, and null is returned, as with
		// no links.
		if (conditions.isEmpty())
			return null;
		return ReportTools.getExpression(null, conditions, universe, dataSet.getDataSourceName(),
				dataSet.getQueryName());
	}
}
