package jet.dataengine8.core.queryengine.transform;

import java.sql.ResultSet;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;

/**
 * Makes the query info of a dynamic query from its data description: a result set given at run
 * time, the application's query runner, or the catalog query run on a connection, a URL or JNDI
 * properties. A description of a catalog query gives a UDCatQueryInfo, a result set with no
 * catalog query a ResultSetQueryInfo, as do formulas with no data source.
 */
public class DynamicQueryInfoToolkit {

	/** The data description types, as DataDescription sets them. */
	private static final int DESCRIPTION_RESULT_SET = 132864;

	private static final int DESCRIPTION_CONNECTION = 1840903;

	private static final int DESCRIPTION_URL = 1959688;

	private static final int DESCRIPTION_JNDI = 3933963;

	private static final int DESCRIPTION_RUNNER = 1797;

	private static final int DESCRIPTION_FORMULAS = 6;

	/** The row and time limits of the catalog query, a limit below 1 as -1 (none). */
	public void setMaxRows(QueryOption option, JDynamicQuery query, DataDescription description) throws DSException {
		// Without a catalog query, the option is left unchanged.
		JetUQueriable queriable = queriable(description);
		if (queriable == null)
			return;
		// A limit of 0 or less becomes -1. For example, 0 gives -1 and 500 stays 500.
		option.setMaxRows(queriable.getMaxRows() < 1 ? -1 : queriable.getMaxRows());
		option.setMaxDuration(queriable.getMaxDuration() < 1 ? -1 : queriable.getMaxDuration());
	}

	/** Marks the container as of user-defined SQL when the catalog query has a user-defined statement. */
	public void setUserDefineSQLStatement(JDynamicQuery query, AttributeContainer container) throws DSException {
		JetUQueriable queriable = queriable(query.getDataDescription());
		// Only a catalog query with a psql query changes the flag. A statement that is blank after
		// trimming counts as none.
		if (queriable instanceof JetUQuery && ((JetUQuery) queriable).getPsqlQuery() != null) {
			String uds = ((JetUQuery) queriable).getPsqlQuery().getUserDefinedQueryStmt();
			container.setUserDefineSQLStatement(!StringTools.isEmptyStringWithTrim(uds));
		}
	}

	/** The query info of the dynamic query, with what the transform worked out for it. */
	public AQueryInfo createDynamicQueryInfo(JDynamicQuery query, AttributeContainer container, QueryTransform transform)
			throws DSException {
		DataDescription description = query.getDataDescription();
		// Bind info is true only for a non-empty array.
		boolean bindInfo = description.getBindInfo() != null && description.getBindInfo().length > 0;
		// A catalog query needs both a catalog and a query name; the data source name is not
		// checked here.
		boolean catalogQuery = description.getCatalog() != null && description.getQueryName() != null;
		// description must not be null.
		switch (description.getType()) {
		case DESCRIPTION_RESULT_SET:
			// A result set with a catalog query gives a UDCatQueryInfo; without one it gives a
			// ResultSetQueryInfo.
			if (catalogQuery)
				return new UDCatQueryInfo(UDCatQueryInfo.RESULT_SET, query, bindInfo, description.getResultSet(),
						transform.getRawDataId(), transform.getSpecialFields(), container,
						transform.getLocalConditionExp(), transform.getLocalSortExp(), transform.getQueryOption(),
						transform.getConstantFormulaValues(), transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null),
						null);
			return new ResultSetQueryInfo(ResultSetQueryInfo.RESULT_SET, query, bindInfo, description.getResultSet(),
					transform.getRawDataId(), transform.getSpecialFields(), container, transform.getLocalConditionExp(),
					transform.getLocalSortExp(), transform.getQueryOption(), transform.getConstantFormulaValues(),
					transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null), null);
		case DESCRIPTION_RUNNER: {
			JetUQueriable queriable = queriable(description);
			// SQL is passed only for a JetUQuery, otherwise null. A runner always gives a
			// JRExternalRunnerQueryInfo, catalog query or not.
			String sql = queriable instanceof JetUQuery ? ((JetUQuery) queriable).getSQLString() : null;
			return new JRExternalRunnerQueryInfo(query, bindInfo, description.getExternalQueryRunner(), sql,
					transform.getRawDataId(), transform.getSpecialFields(), container, transform.getLocalConditionExp(),
					transform.getLocalSortExp(), transform.getQueryOption(), transform.getConstantFormulaValues(),
					transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null), null);
		}
		case DESCRIPTION_CONNECTION:
		case DESCRIPTION_URL:
		case DESCRIPTION_JNDI: {
			// The type must come from the constants of the class that is built. Those are
			// UDCatQueryInfo's, replaced below by ResultSetQueryInfo's when there is no catalog
			// query.
			int type = description.getType() == DESCRIPTION_CONNECTION ? UDCatQueryInfo.CONNECTION
					: description.getType() == DESCRIPTION_URL ? UDCatQueryInfo.URL : UDCatQueryInfo.JNDI;
			if (!catalogQuery)
				type = description.getType() == DESCRIPTION_CONNECTION ? ResultSetQueryInfo.CONNECTION
						: description.getType() == DESCRIPTION_URL ? ResultSetQueryInfo.URL : ResultSetQueryInfo.JNDI;
			if (catalogQuery)
				return new UDCatQueryInfo(type, query, bindInfo, null, transform.getRawDataId(),
						transform.getSpecialFields(), container, transform.getLocalConditionExp(),
						transform.getLocalSortExp(), transform.getQueryOption(), transform.getConstantFormulaValues(),
						transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null), null);
			return new ResultSetQueryInfo(type, query, bindInfo, null, transform.getRawDataId(),
					transform.getSpecialFields(), container, transform.getLocalConditionExp(),
					transform.getLocalSortExp(), transform.getQueryOption(), transform.getConstantFormulaValues(),
					transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null), null);
		}
		// Bind info is forced true because the empty row has no metadata to read the columns from.
		case DESCRIPTION_FORMULAS:
			// no data source: one row of the formulas' values, read from a row with no column
			return new ResultSetQueryInfo(ResultSetQueryInfo.RESULT_SET, query, true, oneEmptyRow(),
					transform.getRawDataId(), transform.getSpecialFields(), container, transform.getLocalConditionExp(),
					transform.getLocalSortExp(), transform.getQueryOption(), transform.getConstantFormulaValues(),
					transform.isBatchRun(), transform.getJavaFormula(), QueryTransform.getTimeZone(null), null);
		default:
			// Any other type fails with DSException 2136, with the type named in the message.
			throw new DSException(2136, new Object[] { "unknown dynamic query description type " + description.getType() });
		}
	}

	/** A result set of one row with no column. */
	private static ResultSet oneEmptyRow() throws DSException {
		// Empty metadata with one appended record gives a single row with no column values.
		RelationPool row = new RelationPool("", new RelationMetaData(new JAttribute[0]));
		row.appendRecord(new PooledRecord(row));
		row.appendFinished();
		return new ResultSetAdapterRelationData(row);
	}

	/** The catalog query of the description, null when it names none. */
	private JetUQueriable queriable(DataDescription description) throws DSException {
		// Gives null when the description, its catalog or its query name is missing. The data
		// source name is passed on even when it is null.
		if (description == null || description.getCatalog() == null || description.getQueryName() == null)
			return null;
		return RawDataQueryTools.getJetUQueriable(description.getCatalog(), description.getDataSourceName(),
				description.getQueryName());
	}
}
