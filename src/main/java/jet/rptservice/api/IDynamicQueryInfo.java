/*
 * Describes one query data source: getQueryType reports its kind as one of the constants below,
 * with accessors for a result set, provider, runner, connection, or driver URL with credentials.
 */
package jet.rptservice.api;

import java.sql.Connection;
import java.sql.ResultSet;

import jet.dataengine.api.query.MappingNameBindInfo;
import jet.datasource.JRExternalQueryRunner;

public interface IDynamicQueryInfo {
	/**
	 * Interface fields are implicitly public, static and final, so the constants written without
	 * public are just as visible.
	 */
	public final static int QUERY_TYPE_INVALID_TYPE = -1;
	final static int QUERY_TYPE_RESULT_SET = 1;
	final static int QUERY_TYPE_RUNNER = 2;
	public final static int QUERY_TYPE_CONNECTION = 3;
	public final static int QUERY_TYPE_DRIVER_URL = 4;
	final static int QUERY_TYPE_RESULT_SET_PROVIDER = 6;
	int getQueryType();
	ResultSet getResultSet();
	ResultSetProvidor getResultSetProvider();
	MappingNameBindInfo [] getBindInfo();
	JRExternalQueryRunner getExternalQueryRunner();
	Connection getConnection();
	boolean isFetchSupportInfo();
	String getUrl();
	String getJdbcDriver();
	String getUserId();
	String getPassword();
}
