package jet.rptservice.pub;

/**
 * A query of a data source of the catalog, as a key of the tables kept per query.
 * Two keys are equal when both names are.
 */
public class KeyDataSourceQuery
{
	private String dataSourceName;
	private String queryName;

	public KeyDataSourceQuery(String dataSourceName, String queryName)
	{
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public String getQueryName()
	{
		return queryName;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof KeyDataSourceQuery))
			return false;
		KeyDataSourceQuery k = (KeyDataSourceQuery) o;
		// Null names are allowed and two nulls match, so a key with a null query name still finds
		// its table.
		return same(dataSourceName, k.dataSourceName) && same(queryName, k.queryName);
	}

	private static boolean same(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	@Override
	public int hashCode()
	{
		// A null name counts as 0, so keys that are equal always hash alike, even when they hold
		// nulls.
		return (dataSourceName == null ? 0 : dataSourceName.hashCode()) * 31 + (queryName == null ? 0 : queryName.hashCode());
	}

	@Override
	public String toString()
	{
		return dataSourceName + "/" + queryName;
	}
}
