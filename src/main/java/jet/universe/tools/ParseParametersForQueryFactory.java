package jet.universe.tools;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.universe.JetUUniverse;

/**
 * Creates the parameter finder for a query of a catalog; the same finder as
 * {@link jet.dataengine.util.ParseParametersForQueryFactory} gives.
 */
public class ParseParametersForQueryFactory {

	/**
	 * Only static methods; no instances are made.
	 */
	private ParseParametersForQueryFactory() {
	}

	public static IParseParametersForQuery CreateParseParametersForQuery(JetUUniverse universe,
			String dataSourceName, String queryName) throws DSException {
		// Pure delegation: the result and any DSException come straight from the data engine
		// factory.
		return jet.dataengine.util.ParseParametersForQueryFactory.CreateParseParametersForQuery(universe,
				dataSourceName, queryName);
	}
}
