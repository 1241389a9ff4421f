package jet.universe.tools;

import java.util.List;
import java.util.Set;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;

/**
 * Identity of a query as it is run: its kind, its connection, the statement it sends and the
 * columns and tables it reads. Two keys that compare Equals give the same result.
 */
public interface IQueryKey extends JinfonetComparable {

	enum QueryType {
		PSQLQuery_Normal, PSQLQuery_UserDefine, PSQLQuery_DynamicSQLCreator, StoreProcedure, FileQuery, UDS
	}

	QueryType getQueryType();

	String getUniverseName();

	String getDataSourceName();

	IMappingName getMappingName();

	IConnectionKey getConnectionKey();

	String getSqlStatement();

	/**
	 * For a normal query this is the statement without its select list; QueryKeyImpl compares it
	 * before the column keys.
	 */
	String getQueryStringWithoutMetadata();

	Set getColumnKeys();

	Set getTableKeys();

	List getQbeConditions();

	IExpression getRelationExpression();

	ParameterValueList getParameterValueList();

	boolean isIgnorePredicateIfParamIsNull();

	String getQualifier();

	String getOwner();

	String getProcedureName();

	String getUdsClassName();

	String getDynamicSQLCreatorClazzName();

	/**
	 * May return SubSet or SuperSet as well as Equals or NotEquals; QueryKeyImpl returns SubSet or
	 * SuperSet only for normal queries.
	 */
	CompareResult CompareTo(IQueryKey key);
}
