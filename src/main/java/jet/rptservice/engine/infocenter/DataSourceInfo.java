package jet.rptservice.engine.infocenter;

import java.util.Hashtable;

/**
 * What a report set center keeps for one data source of the catalog: the information of each of
 * its queries used.
 */
public class DataSourceInfo
{
	private String dataSourceName;
	private Hashtable queryInfos = new Hashtable();

	public DataSourceInfo(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public QueryInfo getQueryInfo(String queryName)
	{
		// A null name gives null.
		return queryName == null ? null : (QueryInfo) queryInfos.get(queryName);
	}

	/** The information of the queries used so far. */
	public QueryInfo[] getQueryInfos()
	{
		return (QueryInfo[]) queryInfos.values().toArray(new QueryInfo[queryInfos.size()]);
	}

	public QueryInfo addQueryInfo(String queryName)
	{
		// Replaces any earlier info of the same name, losing what it held. A null name throws
		// NullPointerException from the Hashtable.
		QueryInfo info = new QueryInfo(dataSourceName, queryName);
		queryInfos.put(queryName, info);
		return info;
	}
}
