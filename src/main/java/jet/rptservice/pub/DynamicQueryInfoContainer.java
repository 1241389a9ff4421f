/*
 * Collects data-access settings for report queries, either as one default set or per data-source
 * name, and serves them through IDynamicQueryInfoProvider. Each setter has a default form that
 * writes the lazily created default entry. Its named form creates the map and the entry on first
 * use under this object's monitor. getDynamicQueryInfo returns the named entry when it defines a
 * query type and otherwise falls back to the default entry. The type an entry reports is derived
 * from which of its fields are set.
 */
package jet.rptservice.pub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import jet.dataengine.api.query.MappingNameBindInfo;
import jet.datasource.JRExternalQueryRunner;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.api.ResultSetProvidor;

public class DynamicQueryInfoContainer implements IDynamicQueryInfoProvider{
	/**
	 * Created on first use by defaultInfo(); getDynamicQueryInfo reads the field directly, so it
	 * is null there until a default setter has run.
	 */
	private _DynamicQueryInfo defaultInfo;
	/**
	 * Maps data-source name to its own _DynamicQueryInfo; null until a named setter runs.
	 */
	private HashMap infoMap;
	
	/**
	 * Synchronized on this, the same monitor the named setters lock, so concurrent first calls
	 * create a single default entry.
	 */
	private synchronized _DynamicQueryInfo defaultInfo()
	{
		if(defaultInfo == null)
			defaultInfo = new _DynamicQueryInfo();
		return defaultInfo;
	}
	
	public void setUrl(String url)
	{
		defaultInfo().url = url;
	}
	
	/**
	 * Named setters share one pattern: create the map if absent, fetch or create the entry for the
	 * name, then set one field. The other fields of a new entry keep null or false, so setting
	 * only a URL for "sales" yields an entry of type 4.
	 */
	public void setUrl(String dataSourceName, String url)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.url = url;
		}
	}
	
	public void setUserId(String userId)
	{
		defaultInfo().userId = userId;
	}
	
	public void setUserId(String dataSourceName, String userId)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.userId = userId;
		}
	}
	
	public void setPassword(String password)
	{
		defaultInfo().password = password;
	}
	
	public void setPassword(String dataSourceName, String password)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.password = password;
		}
	}
	
	public void setJdbcDriver(String jdbcDriver)
	{
		defaultInfo().jdbcDriver = jdbcDriver;
	}
	
	public void setJdbcDriver(String dataSourceName, String jdbcDriver)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.jdbcDriver = jdbcDriver;
		}
	}
	
	public void setFetchSupportInfo(boolean fetchSupportInfo)
	{
		defaultInfo().fetchSupportInfo = fetchSupportInfo;
	}
	
	/**
	 * Setting only this flag leaves an entry at type -1, since getQueryType ignores
	 * fetchSupportInfo.
	 */
	public void setFetchSupportInfo(String dataSourceName, boolean fetchSupportInfo)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.fetchSupportInfo = fetchSupportInfo;
		}
	}
	
	public void setConnection(Connection connection)
	{
		defaultInfo().connection = connection;
	}
	
	public void setConnection(String dataSourceName, Connection connection)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.connection = connection;
		}
	}
	
	public void setResultSet(ResultSet resultSet)
	{
		defaultInfo().resultSet = resultSet;
	}
	
	public void setResultSet(String dataSourceName, ResultSet resultSet)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.resultSet = resultSet;
		}
	}
	
	/**
	 * Bind infos and the SQL statement do not affect getQueryType either; an entry holding only
	 * these stays at type -1.
	 */
	public void setBindInfos(MappingNameBindInfo[] bindInfos)
	{
		defaultInfo().bindInfos = bindInfos;
	}
	
	public void setBindInfos(String dataSourceName, MappingNameBindInfo[] bindInfos)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.bindInfos = bindInfos;
		}
	}
	
	public void setExternalQueryRunner(JRExternalQueryRunner externalQueryRunner)
	{
		defaultInfo().externalQueryRunner = externalQueryRunner;
	}
	
	public void setExternalQueryRunner(String dataSourceName, JRExternalQueryRunner externalQueryRunner)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.externalQueryRunner = externalQueryRunner;
		}
	}
	
	public void setSqlStatment(String sqlStatament)
	{
		defaultInfo().sqlStatement = sqlStatament;
	}
	
	public void setSqlStatment(String dataSourceName, String sqlStatment)
	{
		synchronized(this)
		{
			if(infoMap == null)
				infoMap = new HashMap();
			_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
			if(queryInfo == null)
			{
				queryInfo = new _DynamicQueryInfo();
				infoMap.put(dataSourceName, queryInfo);
			}
			queryInfo.sqlStatement = sqlStatment;
		}
	}
	
	@Override
	public IDynamicQueryInfo getDynamicQueryInfo(String dataSourceName) {
		// A named entry of type -1 is treated as absent and the default entry is returned instead.
		// An unknown name also gets the default, which may be null.
		if(infoMap != null && infoMap.containsKey(dataSourceName))
    	{
    		_DynamicQueryInfo queryInfo = (_DynamicQueryInfo)infoMap.get(dataSourceName);
    		if(queryInfo.getQueryType() == -1)
        		return defaultInfo;
    		return queryInfo;
    	}
    	return defaultInfo;
	}

    
	/**
	 * Mutable holder whose fields are written by the outer class's setters and read through the
	 * IDynamicQueryInfo getters.
	 */
	private class _DynamicQueryInfo implements IDynamicQueryInfo{
	
	    private String url;
	    private String userId;
	    private String password;
	    private String jdbcDriver;
	    private boolean fetchSupportInfo;
	    private Connection connection;
	    private ResultSet resultSet;
	    private MappingNameBindInfo[] bindInfos;
	    private JRExternalQueryRunner externalQueryRunner;
	    private String sqlStatement;
	    
		// -1 undefined, 1 result set, 2 external query runner, 3 connection, 4 url/user/driver
		@Override
		public int getQueryType() {
			// Earlier checks win: with both a Connection and a URL the type is 3, and a ResultSet
			// gives 1 whatever else is set. For type 4 a driver or URL counts only when non-blank,
			// but any non-null user id or password counts, so userId "" alone gives 4.
			int queryType = -1;
			if(resultSet != null)
				queryType = 1;
			else if(externalQueryRunner != null)
				queryType = 2;
			else if(connection != null)
				queryType = 3;
			else if(((jdbcDriver != null && jdbcDriver.trim().length() > 0) ||
					(url != null && url.trim().length() > 0)) || userId != null || password != null)
				queryType = 4;
			return queryType;
		}

		@Override
		public ResultSet getResultSet() {
			return resultSet;
		}
		
		@Override
		public ResultSetProvidor getResultSetProvider()
		{
			// This container never supplies a ResultSetProvidor; a result set is offered only
			// through getResultSet.
			return null;
		}

		@Override
		public MappingNameBindInfo[] getBindInfo() {
			return bindInfos;
		}
	
		@Override
		public JRExternalQueryRunner getExternalQueryRunner() {
			return externalQueryRunner;
		}
	
		@Override
		public Connection getConnection() {
			return connection;
		}

		@Override
		public boolean isFetchSupportInfo() {
			return fetchSupportInfo;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getJdbcDriver() {
			return jdbcDriver;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getPassword() {
			return password;
		}
		
	}
}
