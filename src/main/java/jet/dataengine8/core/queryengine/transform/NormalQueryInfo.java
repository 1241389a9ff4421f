package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A query of a catalog run as SQL on a relational (JDBC) connection: the connection, the SQL
 * statement built for it with its where portion and extra SQL, the columns it selects, the tables
 * (relation models) it uses and the resources (fields, formulas, parameters) its names refer to.
 * The other SQL kinds (imported SQL, user data source, procedure) extend it with what they add.
 */
public class NormalQueryInfo extends AQueryInfo {

	/** The query info type of a SQL query. */
	public static final int NORMAL_QUERY = 0x1;

	private SecurityContext securityContext;

	private JRdbConnection connection;

	private JFunction[] functions;

	private String[] columnNames;

	private RdbRelationModel[] usedRelationModels;

	private String wherePortion;

	private ResourceContainer resourceContainer;

	private String extraSql;

	/**
	 * Every argument is kept as given: arrays are not copied and nulls are not checked.
	 */
	public NormalQueryInfo(int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			SecurityContext securityContext, IExpression localConditionExp, IExpression localSortExp,
			QueryOption options, DbValue[] constantFormulaValues, boolean batchRun, JRdbConnection connection,
			String dataSourceName, JFunction[] functions, JavaFormula javaFormula, String[] columnNames,
			String queryName, RdbRelationModel[] usedRelationModels, String sqlStatement, JetUUniverse universe,
			String wherePortion, ResourceContainer resourceContainer, String extraSql, TimeZone timeZone,
			FetchMessage fetchMessage) {
		// The parent takes no connection or names; the inherited dataSourceName, queryName,
		// sqlStatement and universe are set after it.
		super(rawDataId, specialFields, attributeContainer, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		this.securityContext = securityContext;
		this.connection = connection;
		this.dataSourceName = dataSourceName;
		this.functions = functions;
		this.columnNames = columnNames;
		this.queryName = queryName;
		this.usedRelationModels = usedRelationModels;
		this.sqlStatement = sqlStatement;
		this.universe = universe;
		this.wherePortion = wherePortion;
		this.resourceContainer = resourceContainer;
		this.extraSql = extraSql;
	}

	/**
	 * The query info of a query whose SQL the query engine builds itself: only the columns and
	 * the values of the constant formulas are known.
	 */
	public NormalQueryInfo(AttributeContainer attributeContainer, DbValue[] constantFormulaValues) {
		// All else is null or 0 and batch run is false, so the connection, statement, names and
		// relation models read back as null.
		this(0, null, attributeContainer, null, null, null, null, constantFormulaValues, false, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * Subclasses override this. instanceof NormalQueryInfo also holds for imported SQL and
	 * procedure queries, so the type is what tells the kinds apart.
	 */
	public int queryInfoType() {
		return NORMAL_QUERY;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public JRdbConnection getConnection() {
		return connection;
	}

	public JFunction[] getFunctions() {
		return functions;
	}

	/** The mapping names of the selected columns, in their order. */
	public String[] getColumnNames() {
		return columnNames;
	}

	public RdbRelationModel[] getUsedRelationModels() {
		return usedRelationModels;
	}

	/** The where portion of the statement, without the WHERE keyword. */
	public String getWherePortion() {
		return wherePortion;
	}

	public ResourceContainer getResourceContainer() {
		return resourceContainer;
	}

	/** SQL added to the end of the statement, null for none. */
	public String getExtraSql() {
		// Imported SQL and procedure queries always pass null here.
		return extraSql;
	}
}
