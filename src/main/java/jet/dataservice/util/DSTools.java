package jet.dataservice.util;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;
import jet.util.DbValueComparer;

/**
 * Helpers of the data service.
 */
public class DSTools {

	/**
	 * The condition that every comparer holds, on the columns of the query; null when there is no
	 * comparer. A comparer that cannot be made a condition of the query fails with a DSException.
	 */
	public static IBooleanExpression getAndExpression(DbValueComparer[] comparers, JetUUniverse catalog,
			String dataSourceName, String queryName) throws ConditionException, DSException {
		IBooleanExpression and = null;
		IExpressionFactory ef = null;
		IOperatorFactory of = null;
		for (int i = 0; i < comparers.length; i++) {
			// Null comparers are skipped, so an empty array or one holding only nulls gives null.
			if (comparers[i] == null)
				continue;
			IBooleanExpression e;
			try {
				e = ReportTools.getExpression(comparers[i], catalog, dataSourceName, queryName);
			} catch (JRScheduleException ex) {
				throw new DSException(4185, ex);
			}
			if (and == null) {
				and = e;
			} else {
				// The factories are looked up only once a second condition turns up, so a single
				// comparer needs neither.
				if (ef == null) {
					ef = ExpressionFactoryCreator.getIExpressionFactory();
					of = ExpressionFactoryCreator.getIOperatorFactory();
				}
				// Conditions nest to the left: three comparers give ((c1 AND c2) AND c3).
				and = ef.createBinaryLogicExp(of.createBinaryLogicOp(OperatorTypes.AND), and, e);
			}
		}
		return and;
	}
}
