package jet.dataengine8.core.queryengine.transform;

import java.sql.ResultSet;
import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;

/**
 * A dynamic query not bound to a catalog query: its rows come from a result set given at run time,
 * or from the SQL of the data description's query run on the connection it gives (a connection, a
 * URL or JNDI properties).
 */
public class ResultSetQueryInfo extends DynamicQueryInfo {

	/** The flag of a dynamic query on a result set. */
	public static final int RESULT_SET_QUERY = 0x10000 | DYNAMIC_QUERY;

	/** Rows from a result set given at run time. */
	public static final int RESULT_SET = RESULT_SET_QUERY;

	/** Rows from the query, on the connection given at run time. */
	public static final int CONNECTION = 0x100000 | RESULT_SET_QUERY;

	/** Rows from the query, on a connection of a URL, driver, user and password. */
	public static final int URL = 0x200000 | RESULT_SET_QUERY;

	/** Rows from the query, on a connection of JNDI properties. */
	public static final int JNDI = 0x8000000 | RESULT_SET_QUERY;

	private ResultSet resultSet;

	/**
	 * The type is kept unchecked. RESULT_SET has no bit beyond RESULT_SET_QUERY, so a bit test for
	 * it also matches CONNECTION, URL and JNDI; only a comparison of the whole type tells it
	 * apart.
	 */
	public ResultSetQueryInfo(int type, JDynamicQuery dynamicQuery, boolean bindInfo, ResultSet resultSet,
			int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			IExpression localConditionExp, IExpression localSortExp, QueryOption options,
			DbValue[] constantFormulaValues, boolean batchRun, JavaFormula javaFormula, TimeZone timeZone,
			FetchMessage fetchMessage) {
		super(type, dynamicQuery, bindInfo, rawDataId, specialFields, attributeContainer, localConditionExp,
				localSortExp, options, constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		// Kept as given, not copied; the caller's result set is the one read.
		this.resultSet = resultSet;
	}

	/** The result set given at run time, null for the types that run the query. */
	public ResultSet getResultSet() {
		return resultSet;
	}
}
