package jet.dataengine.api.expression;

import com.mirevo.dataservice.expression.ExpressionFactoryImpl;
import com.mirevo.dataservice.expression.OperatorFactoryImpl;
import com.mirevo.dataservice.expression.OperatorInforFactoryImpl;

import jet.universe.JetUUniverse;

/**
 * Hands out the expression, operator and operator-information factories of the data service.
 * The plain factories are shared; a factory bound to a catalog checks the names it is given
 * against that catalog's data source (and query, for a query scope).
 */
public class ExpressionFactoryCreator {
	private static IExpressionFactory expressionFactory;
	private static IOperatorFactory operatorFactory;
	private static IOperatorInforFactory operatorInforFactory;

	private ExpressionFactoryCreator() {
	}

	public static synchronized IExpressionFactory getIExpressionFactory() throws ConditionException {
		// Made on first use and then shared. The class lock keeps two threads from making two
		// instances.
		if (expressionFactory == null)
			expressionFactory = new ExpressionFactoryImpl();
		return expressionFactory;
	}

	/** A factory whose references are checked against the data source of the catalog. */
	public static IExpressionFactory getIExpressionFactory(JetUUniverse universe, String dataSourceName)
			throws ConditionException {
		// A new factory on every call, checked against the whole data source. There is no query
		// and the scope is -1.
		return new ExpressionFactoryImpl(universe, dataSourceName, null, -1);
	}

	/** A factory whose references are checked against a query of the catalog, in the given scope. */
	public static IExpressionFactory getIExpressionFactory(JetUUniverse universe, String dataSourceName,
			String queryName, int scopeType) throws ConditionException {
		// A new factory on every call, for the named query in scopeType.
		return new ExpressionFactoryImpl(universe, dataSourceName, queryName, scopeType);
	}

	public static synchronized IOperatorFactory getIOperatorFactory() throws ConditionException {
		// Shared, like the plain expression factory.
		if (operatorFactory == null)
			operatorFactory = new OperatorFactoryImpl();
		return operatorFactory;
	}

	public static synchronized IOperatorInforFactory getIOperatorInforFactory() throws ConditionException {
		// Shared, like the plain expression factory.
		if (operatorInforFactory == null)
			operatorInforFactory = new OperatorInforFactoryImpl();
		return operatorInforFactory;
	}
}
