package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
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
 * A call of a stored procedure: the call statement built for the procedure's connection and the
 * parameters whose values it is called with, in their order.
 */
public class ProcedureQueryInfo extends NormalQueryInfo {

	/** The query info type of a stored procedure call. */
	public static final int PROCEDURE_QUERY = 0x4;

	private ParameterMapping[] parameterMappings;

	/**
	 * Takes the arguments of a SQL query, but a data source connection in place of a relational
	 * one and parameter mappings in place of extra SQL.
	 */
	public ProcedureQueryInfo(int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			SecurityContext securityContext, IExpression localConditionExp, IExpression localSortExp,
			QueryOption options, DbValue[] constantFormulaValues, boolean batchRun, JDSConnection connection,
			String dataSourceName, JFunction[] functions, JavaFormula javaFormula, String[] columnNames,
			String queryName, RdbRelationModel[] usedRelationModels, String sqlStatement, JetUUniverse universe,
			String wherePortion, ResourceContainer resourceContainer, ParameterMapping[] parameterMappings,
			TimeZone timeZone, FetchMessage fetchMessage) {
		// The cast means a connection that is no JRdbConnection throws ClassCastException here;
		// null passes. Extra SQL is null.
		super(rawDataId, specialFields, attributeContainer, securityContext, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, (JRdbConnection) connection, dataSourceName, functions, javaFormula,
				columnNames, queryName, usedRelationModels, sqlStatement, universe, wherePortion, resourceContainer,
				null, timeZone, fetchMessage);
		// Kept as given, not copied.
		this.parameterMappings = parameterMappings;
	}

	/**
	 * Overrides NORMAL_QUERY, though instanceof NormalQueryInfo still holds.
	 */
	public int queryInfoType() {
		return PROCEDURE_QUERY;
	}

	/** The parameters of the call, in the order of its placeholders. */
	public ParameterMapping[] getParameterMappings() {
		return parameterMappings;
	}
}
