package jet.rptservice.util;

import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.rptservice.api.EngineEnv;
import jet.rptservice.api.IQueryParameterProvider;
import jet.universe.JetUUniverse;

/**
 * Finds the parameters a query of a catalog uses, by the kind of the query (SQL, stored
 * procedure, user data source, hierarchical data source). For a SQL query the where portion the
 * engine environment gives (by name or as text) is taken; without an environment the query's
 * own where portion is.
 */
public class QueryParameterProvider implements IQueryParameterProvider {

	private EngineEnv env;
	private boolean upperCase;

	/**
	 * @param env the environment of the engine, may be null
	 * @param upperCase true: the names are given upper-cased, each once
	 */
	public QueryParameterProvider(EngineEnv env, boolean upperCase) {
		this.env = env;
		this.upperCase = upperCase;
	}

	public String[] getQueryParamNames(JetUUniverse universe, String dataSourceName,
			String queryName) throws DSException {
		IParseParametersForQuery parser = ParseParametersForQueryFactory
				.CreateParseParametersForQuery(universe, dataSourceName, queryName);
		String[] names = null;
		if (parser.isSQLQuery()) {
			// A named where portion takes precedence over where portion text from the environment.
			String whereName = env == null ? null : env.getWhereName(dataSourceName, queryName);
			if (whereName != null) {
				names = parser.getParameterNamesInSqlQueryByWherePortionName(whereName, null);
			} else {
				String wherePortion = env == null ? null : env.getWherePortion(dataSourceName, queryName);
				// Null is passed when there is no environment or it gives no text.
				names = parser.getParameterNamesInSqlQueryByWherePortionString(wherePortion, null);
			}
		} else if (parser.isProcedureQuery()) {
			names = parser.getParameterNamesInProcedureQuery();
		} else if (parser.isUDSQuery()) {
			names = parser.getParameterNamesInUDSQuery();
		} else if (parser.isHDSQuery()) {
			names = parser.getParameterNamesInHDSQuery();
		}
		// Null comes back for a query of none of these kinds, or when the parser gives none. With
		// upperCase off, the parser's names come back unchanged, duplicates and case kept.
		if (names == null || !upperCase)
			return names;

		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			// Names are upper-cased with the default locale before the duplicate check, so "Year"
			// and "YEAR" become one "YEAR". The order of first appearance is kept.
			String name = names[i].toUpperCase();
			if (!v.contains(name))
				v.addElement(name);
		}
		return (String[]) v.toArray(new String[v.size()]);
	}
}
