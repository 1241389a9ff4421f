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
 * A query of a user data source: the class that implements the data source and the parameter
 * string it is given, with the parameter references already replaced by their values.
 */
public class UserDefineDataSourceQueryInfo extends NormalQueryInfo {

	/** The query info type of a user data source query. */
	public static final int USER_DEFINE_DATASOURCE_QUERY = 0x8;

	private String udsClassName;

	private String resolvedParameter;

	/**
	 * The SQL statement, where portion and the other relational arguments go to the super class
	 * unchanged. Only the class name and the parameter are kept here.
	 */
	public UserDefineDataSourceQueryInfo(int rawDataId, SpecialFields specialFields,
			AttributeContainer attributeContainer, SecurityContext securityContext, IExpression localConditionExp,
			IExpression localSortExp, QueryOption options, DbValue[] constantFormulaValues, boolean batchRun,
			JRdbConnection connection, String dataSourceName, JFunction[] functions, JavaFormula javaFormula,
			String[] columnNames, String queryName, RdbRelationModel[] usedRelationModels, String sqlStatement,
			JetUUniverse universe, String wherePortion, ResourceContainer resourceContainer, String udsClassName,
			String resolvedParameter, TimeZone timeZone, FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, securityContext, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, connection, dataSourceName, functions, javaFormula, columnNames,
				queryName, usedRelationModels, sqlStatement, universe, wherePortion, resourceContainer, null,
				timeZone, fetchMessage);
		this.udsClassName = udsClassName;
		// The parameter is stored as given. Its references are not replaced again here.
		this.resolvedParameter = resolvedParameter;
	}

	/**
	 * 0x8 is distinct from the XML (0x40) and web service (0x80) query info types.
	 */
	public int queryInfoType() {
		return USER_DEFINE_DATASOURCE_QUERY;
	}

	/** The name of the class that implements the user data source. */
	public String getUDSClassName() {
		return udsClassName;
	}

	/** The parameter string of the data source, its references replaced by values. */
	public String getResolvedParameter() {
		return resolvedParameter;
	}
}
