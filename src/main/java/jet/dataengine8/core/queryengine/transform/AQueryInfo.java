package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.universe.JetUUniverse;

/**
 * What a query engine runs a raw data query with, as the query transform works it out: the
 * shared result it fills (raw data id), the columns (attribute container) with the values of the
 * constant formulas, the condition and sort applied locally (not pushed to the data source), the
 * options, the formula engine, the special fields, the time zone of the data source and the fetch
 * statistics. The kinds of query (SQL, procedure, user data source, XML, web service, result
 * set ...) add what they run on; queryInfoType tells them apart.
 */
public abstract class AQueryInfo {

	private int rawDataId;

	private SpecialFields specialFields;

	private AttributeContainer attributeContainer;

	private IExpression localConditionsExpression;

	private IExpression localSortExpression;

	private QueryOption options;

	private DbValue[] constantFormulaValues;

	private boolean batchRun;

	private JavaFormula javaFormula;

	private TimeZone timeZone;

	private FetchMessage fetchMessage;

	private boolean needSystemRefreshTime = false;

	private String jdbcDriversConfig;

	/**
	 * This constructor leaves the catalog, data source, query name and statement null. They are
	 * protected so subclasses can set them.
	 */
	protected JetUUniverse universe;

	protected String dataSourceName;

	protected String queryName;

	protected String sqlStatement;

	protected AQueryInfo(int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
			IExpression localConditionsExpression, IExpression localSortExpression, QueryOption options,
			DbValue[] constantFormulaValues, boolean batchRun, JavaFormula javaFormula, TimeZone timeZone,
			FetchMessage fetchMessage) {
		this.rawDataId = rawDataId;
		this.specialFields = specialFields;
		this.attributeContainer = attributeContainer;
		this.localConditionsExpression = localConditionsExpression;
		this.localSortExpression = localSortExpression;
		// Null options, constant values and fetch message become defaults, so their getters never
		// return null. The other arguments are kept as given, null included.
		this.options = options == null ? new QueryOption() : options;
		this.constantFormulaValues = constantFormulaValues == null ? new DbValue[0] : constantFormulaValues;
		this.batchRun = batchRun;
		this.javaFormula = javaFormula;
		this.timeZone = timeZone;
		// A fetch message is always present, so the fetch statistics can be recorded without a
		// null check.
		this.fetchMessage = fetchMessage == null ? new FetchMessage() : fetchMessage;
	}

	/** The kind of query, as type flags. */
	public abstract int queryInfoType();

	public int getRawDataId() {
		return rawDataId;
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

	public AttributeContainer getAttributeContainer() {
		return attributeContainer;
	}

	/** The condition applied to the rows once read, null for none. */
	public IExpression getLocalConditionsExpression() {
		return localConditionsExpression;
	}

	/** The sort applied to the rows once read, null for none. */
	public IExpression getLocalSortExpression() {
		return localSortExpression;
	}

	public QueryOption getOptions() {
		return options;
	}

	/** The values of the container's constant formulas, in their order. */
	public DbValue[] getConstantFormulaValues() {
		return constantFormulaValues;
	}

	public boolean isBatchRun() {
		return batchRun;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	/** The time zone of the data source's date and time values. */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setDataSourceTimeZone(TimeZone timeZone) {
		// A null time zone is ignored, and the one held already is kept.
		if (timeZone != null)
			this.timeZone = timeZone;
	}

	public FetchMessage getFetchMessage() {
		return fetchMessage;
	}

	/** Whether the rows get a column with the time they were fetched at. */
	public boolean getNeedSystemRefreshTime() {
		return needSystemRefreshTime;
	}

	public void setNeedSystemRefreshTime(boolean needSystemRefreshTime) {
		this.needSystemRefreshTime = needSystemRefreshTime;
	}

	public String getJdbcDriversConfig() {
		return jdbcDriversConfig;
	}

	public void setJdbcDriversConfig(String jdbcDriversConfig) {
		this.jdbcDriversConfig = jdbcDriversConfig;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	/** The relation expression an XML or web service query evaluates, null for the other kinds. */
	public IRelationExpression getRelationExpression() {
		return null;
	}

	/** The statement the data source runs, for the fetch statistics. */
	public String getSqlStatement() {
		return sqlStatement;
	}
}
