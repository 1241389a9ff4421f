package jet.dataengine.util;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.universe.JetUUniverse;

/**
 * Creates the parameter finder for a query of a catalog.
 */
public class ParseParametersForQueryFactory {
	public static IParseParametersForQuery CreateParseParametersForQuery(JetUUniverse universe, String dataSourceName,
			String queryName) throws DSException {
		// Each call makes a new finder; callers depend only on the interface.
		return new ParseParametersForQuery(universe, dataSourceName, queryName);
	}
}
