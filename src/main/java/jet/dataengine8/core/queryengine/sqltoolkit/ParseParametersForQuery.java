package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSTable;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.JetUWherePortion;
import jet.util.StringTools;

/**
 * Finds the parameters a query of a catalog refers to. In SQL text a reference is written @name,
 * or @"name" when the name has other characters than letters, digits, _ . and $; the references
 * that name parameters of the data source are its parameters.
 */
public class ParseParametersForQuery implements IParseParametersForQuery {

	private JetUUniverse universe;

	private String dataSourceName;

	private JetUResourceEntity queriable;

	private boolean containsSubQuery;

	public ParseParametersForQuery(JetUUniverse universe, String dataSourceName, String queryName) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		// Null when the data source has no resource of that name. The kind checks are then all
		// false, and getParameterNamesInQuery returns an empty array.
		this.queriable = universe.getResourceByName(dataSourceName, null, queryName);
	}

	/** The name of the first reference at or after index in s; null when there is none. */
	public static String getReferenceName(String s, int index) {
		StringBuffer name = new StringBuffer();
		if (StringTools.getReferenceIndex(s, index, name) < 0)
			return null;
		return name.toString();
	}

	/** The name as a reference writes it: in double quotes when it has other characters. */
	public static String quatoWhenNeeded(String name) {
		// Null and empty names come back as they are. For example, my name becomes "my name",
		// while a.b$c stays as it is.
		if (name == null || name.length() == 0)
			return name;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$'))
				return "\"" + name + "\"";
		}
		return name;
	}

	public boolean isSQLQuery() {
		return queriable instanceof JetUQuery || queriable instanceof JetUFileQuery;
	}

	public boolean isProcedureQuery() {
		return queriable instanceof JetUProcedure;
	}

	public boolean isUDSQuery() {
		return queriable instanceof JetUUserDataSource;
	}

	public boolean isHDSQuery() {
		return queriable instanceof JetUHDSTable;
	}

	/** The parameters the texts refer to, each once, in the order first referred to. */
	private String[] parametersIn(String[] texts) {
		List names = new ArrayList();
		StringBuffer name = new StringBuffer();
		for (int t = 0; t < texts.length; t++) {
			String text = texts[t];
			int index = StringTools.getReferenceIndex(text, 0, name);
			while (index >= 0) {
				String found = name.toString();
				// References to fields, formulas, where portions or unknown names are skipped.
				JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, found);
				// Names are compared ignoring case and kept as the catalog spells them, so @Year
				// and @YEAR give one entry.
				if (entity instanceof JetUParameter && !containsIgnoreCase(names, entity.getResourceName()))
					names.add(entity.getResourceName());
				// Searching on from past the name keeps the loop from finding the same reference
				// again.
				index = StringTools.getReferenceIndex(text, index + found.length(), name);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static boolean containsIgnoreCase(List names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public String[] getParameterNamesInSqlQueryByWherePortionName(String whereName, String paramValue)
			throws DSException {
		// A null name, or one that is not a where portion, leaves only the query's SQL to search.
		JetUResourceEntity where = whereName == null ? null : universe.getResourceByName(dataSourceName, null, whereName);
		String text = where instanceof JetUWherePortion ? ((JetUWherePortion) where).getWherePortion() : null;
		return getParameterNamesInSqlQueryByWherePortionString(text, paramValue);
	}

	/** The parameters of the query's SQL and of the where portion text. */
	public String[] getParameterNamesInSqlQueryByWherePortionString(String wherePortion, String paramValue)
			throws DSException {
		if (!isSQLQuery())
			return new String[0];
		// the statement as written: the SQL holds the values of the parameters of its conditions
		String sql;
		if (queriable instanceof JetUFileQuery)
			sql = ((JetUFileQuery) queriable).getFileQuery() == null ? null : ((JetUFileQuery) queriable).getFileQuery()
					.getStatement();
		else
			sql = ((JetUQuery) queriable).getPsqlQuery() == null ? null : ((JetUQuery) queriable).getPsqlQuery()
					.getRawQueryString(false);
		// The SQL is searched first, so its parameters come before those that only the where
		// portion refers to.
		return parametersIn(new String[] { sql, wherePortion });
	}

	/** The parameters of the procedure that are parameters of the data source, in order. */
	public String[] getParameterNamesInProcedureQuery() {
		if (!isProcedureQuery())
			return new String[0];
		Vector params = ((JetUProcedure) queriable).getParameters();
		List names = new ArrayList();
		for (int i = 0; i < params.size(); i++) {
			String name = ((JetUResourceEntity) params.elementAt(i)).getResourceName();
			// Procedure parameters that are not parameters of the data source are left out. The
			// rest keep the procedure's order.
			if (universe.getResourceByName(dataSourceName, null, name) instanceof JetUParameter)
				names.add(name);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The parameters the user data source's parameter string refers to. */
	public String[] getParameterNamesInUDSQuery() throws DSException {
		if (!isUDSQuery())
			return new String[0];
		return parametersIn(new String[] { ((JetUUserDataSource) queriable).getParameter() });
	}

	/** A hierarchical data source takes no parameters of its own. */
	public String[] getParameterNamesInHDSQuery() throws DSException {
		return new String[0];
	}

	/** The parameters of the query, whatever its kind. */
	public String[] getParameterNamesInQuery() throws DSException {
		// A query not found in the catalog falls through to the last case and has no parameters.
		if (isSQLQuery())
			return getParameterNamesInSqlQueryByWherePortionString(null, null);
		if (isProcedureQuery())
			return getParameterNamesInProcedureQuery();
		if (isUDSQuery())
			return getParameterNamesInUDSQuery();
		return getParameterNamesInHDSQuery();
	}
	/**
	 * The text with its references to where portions and queries of the data source written out:
	 * a where portion as its condition and a query as a sub-query, both in parentheses; formulas
	 * of the data source are written out as their expressions in parentheses too. Other references
	 * (fields, parameters, special fields) stay. isContainsSubQuery then tells whether a query was
	 * written out.
	 */
	public String getFullString(String text) {
		containsSubQuery = false;
		// The list holds the names being written out, outermost first. It starts empty for each
		// call.
		return expand(text, true, new ArrayList());
	}

	/** As getFullString, but references to formulas stay as they are. */
	public String getFullStringExceptFormula(String text) {
		containsSubQuery = false;
		return expand(text, false, new ArrayList());
	}

	/** Whether the last text written out had a reference to a query, written as a sub-query. */
	public boolean isContainsSubQuery() {
		return containsSubQuery;
	}

	private String expand(String text, boolean formulas, List expanding) {
		if (text == null || text.length() == 0)
			return text;
		StringBuffer result = new StringBuffer(text);
		StringBuffer name = new StringBuffer();
		int index = StringTools.getReferenceIndex(result.toString(), 0, name);
		while (index >= 0) {
			String found = name.toString();
			// the reference starts at the @ before index; @"name" has the quotes too
			int start = index - 1;
			// For @"x y" in a @"x y" b, the @ is at 2, index 3 is the opening quote, and end is 3
			// + 3 + 2 = 8, just past the closing quote. An unquoted name ends at index plus its
			// length.
			int end = result.charAt(index) == '"' ? index + found.length() + 2 : index + found.length();
			String replacement = null;
			JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, found);
			// An entity already being written out further up stays a reference. A where portion or
			// query that refers to itself, directly or through others, therefore does not recurse
			// forever.
			if (entity != null && !containsIgnoreCase(expanding, entity.getResourceName())) {
				if (entity instanceof JetUWherePortion) {
					replacement = ((JetUWherePortion) entity).getWherePortion();
				} else if (entity instanceof JetUQuery && ((JetUQuery) entity).getPsqlQuery() != null) {
					replacement = ((JetUQuery) entity).getPsqlQuery().getSQL();
					// Nested sub-queries set this too. Only getFullString and
					// getFullStringExceptFormula reset it.
					containsSubQuery = true;
				} else if (formulas && entity instanceof JetUFormula) {
					replacement = ((JetUFormula) entity).getExpression();
				}
			}
			if (replacement != null) {
				// The name is pushed only while its own text is written out and popped after. The
				// same entity can still be written out again elsewhere in the text.
				expanding.add(entity.getResourceName());
				// The parentheses keep a condition or expression with its own operators as one
				// operand of the text around it.
				replacement = "(" + expand(replacement, formulas, expanding) + ")";
				expanding.remove(expanding.size() - 1);
				result.replace(start, end, replacement);
				// The search goes on after the inserted text, which the recursion has already
				// written out, so it is not scanned twice. A reference that stays is skipped
				// because end is past it.
				end = start + replacement.length();
			}
			// The buffer is cleared so the next name found does not run on from this one.
			name.setLength(0);
			// The text is read again because replace has changed it.
			index = StringTools.getReferenceIndex(result.toString(), end, name);
		}
		return result.toString();
	}
}
