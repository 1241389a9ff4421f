package jet.dataengine.api.expression;

import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Builds the information operators carry: sort keys, top-N settings.
 */
public interface IOperatorInforFactory {
	ISortInformation createSortInfo(IReference reference, int sortType, boolean ignoreCase)
			throws ConditionException;

	ISortInformationCollector createSortInfoCollector() throws ConditionException;

	ITopNInformation createTopNInfo(int topNType, int n) throws ConditionException;
}
