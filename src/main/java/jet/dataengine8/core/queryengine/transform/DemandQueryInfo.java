package jet.dataengine8.core.queryengine.transform;

import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;

/**
 * An on-demand query: the SQL statement built from the fields a report asks for (joined along the
 * catalog's join paths), run on a relational connection.
 */
public class DemandQueryInfo extends AQueryInfo {

	/** The query info type of an on-demand query. */
	public static final int DEMAND_QUERY = 0x2;

	private JRdbConnection connection;

	/**
	 * Starts as an empty list, so getSqlValues gives null only after setSqlValues(null).
	 */
	private List sqlValues = new Vector();

	public DemandQueryInfo(int rawDataId, JRdbConnection connection, JavaFormula javaFormula,
			SpecialFields specialFields, AttributeContainer attributeContainer, IExpression localConditionExp,
			IExpression localSortExp, QueryOption options, DbValue[] constantFormulaValues, boolean batchRun,
			String sqlStatement, TimeZone timeZone, FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		this.connection = connection;
		// sqlStatement and dataSourceName are fields of AQueryInfo; they are set after super(...)
		// returns.
		this.sqlStatement = sqlStatement;
		// With no connection, dataSourceName keeps whatever value AQueryInfo gave it.
		if (connection != null)
			this.dataSourceName = connection.getName();
	}

	public int queryInfoType() {
		return DEMAND_QUERY;
	}

	public JRdbConnection getConnection() {
		return connection;
	}

	/** The values of the '?' markers of the statement, in their order. */
	public List getSqlValues() {
		return sqlValues;
	}

	public void setSqlValues(List values) {
		// The list is kept as given, so later changes by the caller show through getSqlValues.
		sqlValues = values;
	}
}
