package jet.dataengine.api.query;

import java.util.Hashtable;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;

/**
 * A query that fetches rows from a data source, with its filters, sort, parameters, special
 * fields and the report formulas computed on each row. Several raw data queries over the same
 * data share one result (getRawDataId).
 */
public interface JRawDataQuery extends JQuery {
	/** The id of the shared result the query reads. */
	int getRawDataId() throws DSException;

	/**
	 * The row filter applied on each fetch.
	 */
	IExpression getFilters();

	void setFilters(IExpression filters);

	ISortExpression getSorter();

	void setSorter(ISortExpression sorter);

	/** The names of the columns to fetch. */
	String[] getMappingNames();

	/**
	 * The only setter here that may throw, so callers must be ready for a refused column list.
	 */
	void setMappingNames(String[] mappingNames) throws DSException;

	ParameterValueList getParameterValues();

	void setParameterValues(ParameterValueList values);

	SpecialFields getSpecialFields();

	void setSpecialFields(SpecialFields fields);

	/**
	 * A raw Hashtable of the report formulas computed on each row.
	 */
	Hashtable getReportFormulas();

	void setReportFormulas(Hashtable formulas);

	JavaFormula getJavaFormula();

	void setJavaFormula(JavaFormula javaFormula);

	RawDataQueryOption getOption();

	void setOption(RawDataQueryOption option);

	SecurityContext getSecurityContext();

	void setSecurityContext(SecurityContext securityContext);

	boolean isBatchRun();

	void setBatchRun(boolean batchRun);

	/** True when the system time is refreshed for each run of a realtime query. */
	boolean isNeedSystemRefreshTime();

	/**
	 * A realtime query may run more than once; isNeedSystemRefreshTime says whether each run takes
	 * a new system time.
	 */
	boolean isRealtimeQuery();

	/** True when the result may be shared with other queries. */
	boolean isShare();

	/** Releases the result. */
	void destroy() throws DSException;
}
