package jet.dataengine8.core.queryengine.transform;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.datasource.JRExternalQueryRunner;
import jet.formula.JavaFormula;

/**
 * A dynamic query on a catalog query whose SQL statement the application's own query runner runs;
 * the result set is handed back to its owner once it is closed.
 */
public class JRExternalRunnerQueryInfo extends UDCatQueryInfo {

	/** The type of a catalog query run by an external runner. */
	public static final int EXTERNAL_RUNNER = 0x100000 | CATALOG_QUERY;

	/** The external owner of the result set. */
	public interface ExternalObject {
		ResultSet getResultSet() throws SQLException;

		void releaseResultSet(ResultSet resultSet) throws SQLException;
	}

	private ExternalObject externalObj;

	/**
	 * runner is final so the owner built below can use it; a null runner makes getResultSet throw
	 * NullPointerException.
	 */
	public JRExternalRunnerQueryInfo(JDynamicQuery dynamicQuery, boolean bindInfo, final JRExternalQueryRunner runner,
			String sqlStatement, int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			IExpression localConditionExp, IExpression localSortExp, QueryOption options,
			DbValue[] constantFormulaValues, boolean batchRun, JavaFormula javaFormula, TimeZone timeZone,
			FetchMessage fetchMessage) {
		super(EXTERNAL_RUNNER, dynamicQuery, bindInfo, null, rawDataId, specialFields, attributeContainer,
				localConditionExp, localSortExp, options, constantFormulaValues, batchRun, javaFormula, timeZone,
				fetchMessage);
		// The statement given here is what getResultSet runs through the runner.
		this.sqlStatement = sqlStatement;
		this.externalObj = new ExternalObject() {
			public ResultSet getResultSet() throws SQLException {
				// Each call runs the statement again. It is read when the call is made, so a
				// change to it after construction is used.
				return runner.runQuery(getSqlStatement());
			}

			// The runner has no call to take a result set back; closing it is all it needs.
			public void releaseResultSet(ResultSet resultSet) throws SQLException {
			}
		};
	}

	public ExternalObject getExternalObj() {
		return externalObj;
	}
}
