/*
 * Carries what is needed to run a query whose SQL is made by a dynamic statement creator. It holds
 * the relational connection, the selected column names, the functions and the resource container.
 * It also fills the inherited data source name, query name, catalog and SQL statement. Callers
 * read these back through the getters and tell this kind apart by its type code.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JavaFormula;
import jet.universe.JetUUniverse;

/**
 * A query whose SQL statement is made at run time by the statement creator class the query names
 * (its dynamic SQL statement creator), on a relational connection.
 */
public class JreportDynamicQueryInfo extends AQueryInfo {

	/** The query info type of a query with a dynamic statement creator. */
	public static final int DYNAMIC_SQL_QUERY = 0x5000;

	private JRdbConnection connection;

	private String[] columnNames;

	private JFunction[] functions;

	private ResourceContainer resourceContainer;

	/**
	 * Every argument is stored as given, with no null checks and no copies. The getters hand back
	 * the same arrays, so a change made through them shows in this info.
	 */
	public JreportDynamicQueryInfo(int rawDataId, SpecialFields specialFields, String dataSourceName,
			String queryName, AttributeContainer attributeContainer, QueryOption options, JRdbConnection connection,
			JavaFormula javaFormula, String[] columnNames, JFunction[] functions, IExpression localConditionExp,
			IExpression localSortExp, ResourceContainer resourceContainer, JetUUniverse universe,
			String sqlStatement, DbValue[] constantFormulaValues, boolean batchRun, TimeZone timeZone,
			FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		// The base constructor does not take these inherited fields, so they are set here, after
		// the super call.
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.connection = connection;
		this.columnNames = columnNames;
		this.functions = functions;
		this.resourceContainer = resourceContainer;
		this.universe = universe;
		this.sqlStatement = sqlStatement;
	}

	/**
	 * Returns 0x5000, which differs from the other codes in this package, such as NORMAL_QUERY 0x1
	 * and PROCEDURE_QUERY 0x4.
	 */
	public int queryInfoType() {
		return DYNAMIC_SQL_QUERY;
	}

	public JRdbConnection getConnection() {
		return connection;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public JFunction[] getFunctions() {
		return functions;
	}

	public ResourceContainer getResourceContainer() {
		return resourceContainer;
	}
}
