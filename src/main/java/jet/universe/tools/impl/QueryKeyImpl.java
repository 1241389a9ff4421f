/*
 * Holds the identity of a query as plain fields, filled in one by one through the package-private
 * setters and read through the IQueryKey getters. The references given to the setters are stored
 * as they are and returned by the getters. CompareTo is the one place where the fields are weighed
 * together: it checks kind, connection and user data source class in that order before it looks at
 * statements and columns. equals and hashCode are not overridden, so hash-based collections match
 * these keys by identity, not by content.
 */
package jet.universe.tools.impl;

import java.util.List;
import java.util.Set;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.universe.tools.IConnectionKey;
import jet.universe.tools.IMappingName;
import jet.universe.tools.IQueryKey;

/**
 * Query descriptor. Its setters are package-private, so only code in this package fills in the
 * fields.
 */
public final class QueryKeyImpl implements IQueryKey {
	private QueryType queryType;
	private String universeName;
	private String dataSourceName;
	private IMappingName mappingName;
	private IConnectionKey connectionKey;
	private String sqlStatement;
	/**
	 * The statement without its select list; for normal queries CompareTo tests it before
	 * sqlStatement.
	 */
	private String queryStringWithoutMetadata;
	private Set columnKeys;
	private Set tableKeys;
	private List qbeConditions;
	private IExpression relationExpression;
	private ParameterValueList parameterValueList;
	private boolean ignorePredicateIfParamIsNull;
	private String qualifier;
	private String owner;
	private String procedureName;
	private String udsClassName;
	private String dynamicSQLCreatorClazzName;

	/**
	 * Every field starts as null, or false for the flag, until the package code sets it.
	 */
	QueryKeyImpl() {
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public String getUniverseName() {
		return universeName;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public IMappingName getMappingName() {
		return mappingName;
	}

	public IConnectionKey getConnectionKey() {
		return connectionKey;
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public String getQueryStringWithoutMetadata() {
		return queryStringWithoutMetadata;
	}

	public Set getColumnKeys() {
		return columnKeys;
	}

	public Set getTableKeys() {
		return tableKeys;
	}

	public List getQbeConditions() {
		return qbeConditions;
	}

	public IExpression getRelationExpression() {
		return relationExpression;
	}

	public ParameterValueList getParameterValueList() {
		return parameterValueList;
	}

	public boolean isIgnorePredicateIfParamIsNull() {
		return ignorePredicateIfParamIsNull;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public String getUdsClassName() {
		return udsClassName;
	}

	public String getDynamicSQLCreatorClazzName() {
		return dynamicSQLCreatorClazzName;
	}

	void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	void setUniverseName(String universeName) {
		this.universeName = universeName;
	}

	void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	void setMappingName(IMappingName mappingName) {
		this.mappingName = mappingName;
	}

	void setConnectionKey(IConnectionKey connectionKey) {
		this.connectionKey = connectionKey;
	}

	void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	void setQueryStringWithoutMetadata(String queryString) {
		this.queryStringWithoutMetadata = queryString;
	}

	void setColumnKeys(Set columnKeys) {
		this.columnKeys = columnKeys;
	}

	void setTableKeys(Set tableKeys) {
		this.tableKeys = tableKeys;
	}

	void setQbeConditions(List qbeConditions) {
		this.qbeConditions = qbeConditions;
	}

	void setRelationExpression(IExpression relationExpression) {
		this.relationExpression = relationExpression;
	}

	void setParameterValueList(ParameterValueList parameterValueList) {
		this.parameterValueList = parameterValueList;
	}

	void setIgnorePredicateIfParamIsNull(boolean ignore) {
		this.ignorePredicateIfParamIsNull = ignore;
	}

	void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	void setOwner(String owner) {
		this.owner = owner;
	}

	void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	void setUdsClassName(String udsClassName) {
		this.udsClassName = udsClassName;
	}

	void setDynamicSQLCreatorClazzName(String clazzName) {
		this.dynamicSQLCreatorClazzName = clazzName;
	}

	/**
	 * Keys of different kinds, connections or user data source classes are NotEquals. A normal
	 * query is compared on its statement without the select list and then on its column keys, so
	 * it can be a SubSet or SuperSet of the other; any other query is Equals only when its
	 * statement is the same.
	 */
	public CompareResult CompareTo(IQueryKey key) {
		if (key == null || queryType != key.getQueryType())
			return CompareResult.NotEquals;
		// If either connection key is null, the reference test passes only when both are null; for
		// example, a null key against a set one is NotEquals.
		if (connectionKey == null || key.getConnectionKey() == null) {
			if (connectionKey != key.getConnectionKey())
				return CompareResult.NotEquals;
		} else if (connectionKey.CompareTo(key.getConnectionKey()) != CompareResult.Equals) {
			return CompareResult.NotEquals;
		}
		// Anything other than Equals from QueryToolkits.compareString on the class names ends the
		// comparison as NotEquals.
		if (QueryToolkits.compareString(udsClassName, key.getUdsClassName()) != CompareResult.Equals)
			return CompareResult.NotEquals;

		if (queryType == QueryType.PSQLQuery_Normal) {
			// Two normal queries that differ in this flag are NotEquals even when their statements
			// and columns match.
			if (ignorePredicateIfParamIsNull != key.isIgnorePredicateIfParamIsNull())
				return CompareResult.NotEquals;
			// an XML query has no statement apart from its columns; its relation text is compared
			String statement = queryStringWithoutMetadata, other = key.getQueryStringWithoutMetadata();
			// The full statements are used only when both stripped strings are null; if just one
			// is null, the stripped pair is still what gets compared.
			if (statement == null && other == null) {
				statement = sqlStatement;
				other = key.getSqlStatement();
			}
			if (QueryToolkits.compareString(statement, other) != CompareResult.Equals)
				return CompareResult.NotEquals;
			// A missing column set on either side gives Equals only when both are missing, without
			// calling QueryToolkits.
			if (columnKeys == null || key.getColumnKeys() == null)
				return columnKeys == key.getColumnKeys() ? CompareResult.Equals : CompareResult.NotEquals;
			// Reached only after kind, connection, class name, flag and statement have all
			// matched; the column comparison's result is returned unchanged.
			return QueryToolkits.compareTo(columnKeys, key.getColumnKeys());
		}
		// Every other kind skips the flag and the columns, so its full sqlStatement alone decides
		// the result.
		return QueryToolkits.compareString(sqlStatement, key.getSqlStatement());
	}

	/**
	 * The cast throws ClassCastException for any argument that is not an IQueryKey.
	 */
	public CompareResult CompareTo(Object obj) {
		// A null argument passes the cast and yields NotEquals in the typed overload.
		return CompareTo((IQueryKey) obj);
	}

	@Override
	public String toString() {
		// The text leaves out the columns, the flag and the stripped statement, so two keys that
		// print alike can still compare NotEquals.
		return "QueryKeyImpl::[ queryType:=" + queryType + " dataSourceName:=" + dataSourceName + " mappingName:="
				+ mappingName + " connectionKey:=" + connectionKey + " sqlStatement:=" + sqlStatement + "]";
	}
}
