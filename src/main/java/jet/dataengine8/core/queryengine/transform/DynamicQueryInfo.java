package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;

/**
 * A dynamic query: its data source is described at run time (a result set, a connection, a URL or
 * JNDI properties) by the query's data description. The type flags tell how, and the bind info
 * tells that the columns are known up front (their display mapping names), so the relation's
 * metadata need not come from a result set.
 */
public abstract class DynamicQueryInfo extends AQueryInfo {

	/** The flag all dynamic query types carry. */
	public static final int DYNAMIC_QUERY = 0x4000;

	/**
	 * Unlike DemandQueryInfo, the type is chosen per instance by the caller.
	 */
	private int type;

	private JDynamicQuery dynamicQuery;

	private boolean bindInfo;

	protected DynamicQueryInfo(int type, JDynamicQuery dynamicQuery, boolean bindInfo, int rawDataId,
			SpecialFields specialFields, AttributeContainer attributeContainer, IExpression localConditionExp,
			IExpression localSortExp, QueryOption options, DbValue[] constantFormulaValues, boolean batchRun,
			JavaFormula javaFormula, TimeZone timeZone, FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, localConditionExp, localSortExp, options,
				constantFormulaValues, batchRun, javaFormula, timeZone, fetchMessage);
		this.type = type;
		this.dynamicQuery = dynamicQuery;
		this.bindInfo = bindInfo;
		// dynamicQuery must be assigned before this call, or the description reads as null.
		DataDescription description = getDataDescription();
		if (description != null) {
			// Without a description, universe, dataSourceName and queryName keep the values
			// AQueryInfo gave them.
			this.universe = description.getCatalog();
			this.dataSourceName = description.getDataSourceName();
			this.queryName = description.getQueryName();
		}
	}

	public int queryInfoType() {
		return type;
	}

	public JDynamicQuery getDynamicQuery() {
		return dynamicQuery;
	}

	/** How the data source is reached, null when the query has no description. */
	public DataDescription getDataDescription() {
		return dynamicQuery == null ? null : dynamicQuery.getDataDescription();
	}

	/** Whether the columns are bound up front, by the display mapping names of the container. */
	public boolean hasBindInfo() {
		return bindInfo;
	}
}
