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
 * A query whose SQL statement is imported from a file of the catalog, run as it is (its
 * parameters and special fields already replaced) on the file query's connection.
 */
public class ImportSqlQueryInfo extends NormalQueryInfo {

	/** The query info type of an imported SQL query. */
	public static final int IMPORT_SQL_QUERY = 0x10;

	/**
	 * Takes the arguments of a SQL query but no extra SQL: the parent gets null for it, so
	 * getExtraSql is null and nothing is added to the imported statement.
	 */
	public ImportSqlQueryInfo(int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			SecurityContext securityContext, IExpression localConditionExp, IExpression localSortExp,
			QueryOption options, DbValue[] constantFormulaValues, boolean batchRun, JRdbConnection connection,
			String dataSourceName, JFunction[] functions, JavaFormula javaFormula, String[] columnNames,
			String queryName, RdbRelationModel[] usedRelationModels, String sqlStatement, JetUUniverse universe,
			String wherePortion, ResourceContainer resourceContainer, TimeZone timeZone, FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, securityContext, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, connection, dataSourceName, functions, javaFormula, columnNames,
				queryName, usedRelationModels, sqlStatement, universe, wherePortion, resourceContainer, null,
				timeZone, fetchMessage);
	}

	/**
	 * Overrides NORMAL_QUERY, though instanceof NormalQueryInfo still holds, so code telling the
	 * kinds apart must use this type.
	 */
	public int queryInfoType() {
		return IMPORT_SQL_QUERY;
	}
}
