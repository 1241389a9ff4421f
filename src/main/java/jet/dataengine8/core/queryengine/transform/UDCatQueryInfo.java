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
import jet.universe.JetUUniverse;

/**
 * A dynamic query on a query of a catalog. Its rows come either from a result set given at run
 * time, or from the catalog query run on the connection the data description gives (a connection,
 * a URL or JNDI properties).
 */
public class UDCatQueryInfo extends DynamicQueryInfo {

	/** The flag of a dynamic query on a catalog query. */
	public static final int CATALOG_QUERY = 0x20000 | DYNAMIC_QUERY;

	/** Rows from a result set given at run time. */
	public static final int RESULT_SET = CATALOG_QUERY;

	/** Rows from the catalog query, on the connection given at run time. */
	public static final int CONNECTION = 0x200000 | CATALOG_QUERY;

	/** Rows from the catalog query, on a connection of a URL, driver, user and password. */
	public static final int URL = 0x400000 | CATALOG_QUERY;

	/** Rows from the catalog query, on a connection of JNDI properties. */
	public static final int JNDI = 0x4000000 | CATALOG_QUERY;

	private ResultSet resultSet;

	/**
	 * CONNECTION, URL and JNDI each hold all the bits of RESULT_SET, so RESULT_SET can only be
	 * told by comparing the whole type, not by a mask test.
	 */
	public UDCatQueryInfo(int type, JDynamicQuery dynamicQuery, boolean bindInfo, ResultSet resultSet,
			int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			IExpression localConditionExp, IExpression localSortExp, QueryOption options,
			DbValue[] constantFormulaValues, boolean batchRun, JavaFormula javaFormula, TimeZone timeZone,
			FetchMessage fetchMessage) {
		super(type, dynamicQuery, bindInfo, rawDataId, specialFields, attributeContainer, localConditionExp,
				localSortExp, options, constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		this.resultSet = resultSet;
	}

	/** The catalog of the query. */
	public JetUUniverse getCatlogObj() {
		// The universe field is inherited and is set by the super class, not here.
		return universe;
	}

	/** The result set given at run time, null for the types that run the catalog query. */
	public ResultSet getResultSet() {
		return resultSet;
	}
}
