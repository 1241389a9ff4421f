package jet.dataengine.util;

import jet.dataengine.api.DSException;

/**
 * Finds the names of the parameters a query of a catalog refers to, by the kind of query: SQL
 * (with its where portion), stored procedure, user data source or hierarchical data source.
 */
public interface IParseParametersForQuery {
	/**
	 * These kind tests tell which of the getParameterNames lookups below fits the query.
	 */
	boolean isSQLQuery();

	boolean isProcedureQuery();

	boolean isUDSQuery();

	boolean isHDSQuery();

	/** The parameters of the SQL query with the named where portion of the catalog. */
	String[] getParameterNamesInSqlQueryByWherePortionName(String whereName, String paramValue) throws DSException;

	/** The parameters of the SQL query with the given where portion text (null for its own). */
	String[] getParameterNamesInSqlQueryByWherePortionString(String wherePortion, String paramValue) throws DSException;

	/**
	 * This is the only lookup that declares no DSException.
	 */
	String[] getParameterNamesInProcedureQuery();

	String[] getParameterNamesInUDSQuery() throws DSException;

	String[] getParameterNamesInHDSQuery() throws DSException;

	/** The parameters of the query, whatever its kind. */
	String[] getParameterNamesInQuery() throws DSException;
}
