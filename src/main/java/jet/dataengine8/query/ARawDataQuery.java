package jet.dataengine8.query;

import com.mirevo.api.objectmanager.CatalogKey;

import java.util.Hashtable;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.datasource.InputStreamFactory;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A query of rows of a data source of a catalog: the columns (mapping names), filters, sort,
 * parameters, special fields, the report formulas computed on each row, and the security policy
 * and where portion added to the data source's own query.
 */
public abstract class ARawDataQuery extends AQuery implements JRawDataQuery, Cloneable {

	private JetUUniverse catalog;

	private CatalogKey catalogID;

	private String dataSourceName;

	private String queryName;

	/**
	 * An empty array by default. duplicate also copies a null set here.
	 */
	private String[] mappingNames = new String[0];

	private IExpression filters;

	private ISortExpression sorter;

	/**
	 * The null parameter list by default, never null unless set so.
	 */
	private ParameterValueList parameterValues = ParameterValueList.NULL_ParameterList;

	private SpecialFields specialFields;

	private Hashtable reportFormulas = new Hashtable();

	private JavaFormula javaFormula;

	private JetRptFormula[] pass1Formulas = new JetRptFormula[0];

	private RawDataQueryOption option = RawDataQueryOption.defaultOption;

	private SecurityContext securityContext;

	private InputStreamFactory inputStreamFactory;

	private String policy;

	private String wherePortion;

	private String stringFormatCondition;

	private boolean batchRun = false;

	private boolean share = true;

	private boolean realtimeQuery = false;

	private boolean needSystemRefreshTime = false;

	/** The rows are the query's own. */
	public int getRawDataId() {
		// The raw data ID is the query ID, so it is -1 until the data service gives one.
		return getQueryId();
	}

	public JetUUniverse getCatalog() {
		return catalog;
	}

	public void setCatalog(JetUUniverse catalog) {
		this.catalog = catalog;
	}

	/** The key the catalog is registered with in the data service. */
	public CatalogKey getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(CatalogKey catalogID) {
		this.catalogID = catalogID;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String[] getMappingNames() {
		return mappingNames;
	}

	public void setMappingNames(String[] mappingNames) {
		this.mappingNames = mappingNames;
	}

	public IExpression getFilters() {
		return filters;
	}

	public void setFilters(IExpression filters) {
		this.filters = filters;
	}

	public ISortExpression getSorter() {
		return sorter;
	}

	public void setSorter(ISortExpression sorter) {
		this.sorter = sorter;
	}

	public ParameterValueList getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(ParameterValueList values) {
		this.parameterValues = values;
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

	public void setSpecialFields(SpecialFields fields) {
		this.specialFields = fields;
	}

	/**
	 * The table itself is handed out; changes to it change the query.
	 */
	public Hashtable getReportFormulas() {
		return reportFormulas;
	}

	public void setReportFormulas(Hashtable formulas) {
		// Null becomes an empty table, so getReportFormulas never gives null.
		this.reportFormulas = formulas == null ? new Hashtable() : formulas;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	public void setJavaFormula(JavaFormula javaFormula) {
		this.javaFormula = javaFormula;
	}

	public JetRptFormula[] getPass1Formulas() {
		return pass1Formulas;
	}

	public void setPass1Formulas(JetRptFormula[] formulas) {
		// Null becomes an empty array, so the pass-1 formulas can be looped over without a check.
		this.pass1Formulas = formulas == null ? new JetRptFormula[0] : formulas;
	}

	public RawDataQueryOption getOption() {
		return option;
	}

	public void setOption(RawDataQueryOption option) {
		this.option = option;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public void setInputStreamFactory(InputStreamFactory factory) {
		this.inputStreamFactory = factory;
	}

	public InputStreamFactory getInputStremFactory() {
		return inputStreamFactory;
	}

	/**
	 * True once any factory has been set, and false again only when null is set.
	 */
	public boolean hasInputStreamFactory() {
		return inputStreamFactory != null;
	}

	/** The security policy added to the data source's query, as SQL. */
	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/** The where portion of the report added to the data source's query, as SQL. */
	public String getWherePortion() {
		return wherePortion;
	}

	public void setWherePortion(String wherePortion) {
		this.wherePortion = wherePortion;
	}

	/** The format condition of the report, passed on to the queries built from this one. */
	public String getStringFormatCondition() {
		return stringFormatCondition;
	}

	public void setStringFormatCondition(String stringFormatCondition) {
		this.stringFormatCondition = stringFormatCondition;
	}

	public boolean isBatchRun() {
		return batchRun;
	}

	public void setBatchRun(boolean batchRun) {
		this.batchRun = batchRun;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	public boolean isRealtimeQuery() {
		return realtimeQuery;
	}

	public void setRealtimeQuery(boolean realtimeQuery) {
		this.realtimeQuery = realtimeQuery;
	}

	public boolean isNeedSystemRefreshTime() {
		return needSystemRefreshTime;
	}

	public void setNeedSystemRefreshTime(boolean needSystemRefreshTime) {
		this.needSystemRefreshTime = needSystemRefreshTime;
	}

	/**
	 * A copy of the query with no id and no manager, to be given its own; its mapping names and
	 * report formulas can be changed without changing this query.
	 */
	public ARawDataQuery duplicate() {
		ARawDataQuery copy;
		try {
			// The clone is shallow: catalog, filters, sorter, parameters, special fields, pass-1
			// formulas and option stay shared with this query. Only the mapping names and report
			// formulas are copied below.
			copy = (ARawDataQuery) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, as the class implements Cloneable.
			throw new InternalError(e.toString());
		}
		// Keeping the original's id would give the copy the original's raw data ID.
		copy.setQueryId(-1);
		// This clears the closed and cancelled flags and the listener vector taken from the
		// original, so a closed original does not give a closed copy.
		copy.resetManager();
		// A new array holding the same strings, so setting an entry in the copy leaves this query
		// as it is.
		copy.mappingNames = mappingNames == null ? null : mappingNames.clone();
		// Hashtable.clone copies only the table; the formulas in it stay shared.
		copy.reportFormulas = (Hashtable) reportFormulas.clone();
		return copy;
	}

	/** Releases the query's result. */
	public void destroy() {
		// Only closes, so destroying an already closed query does nothing.
		close();
	}
}
