package jet.universe.tools;

/**
 * A query of the catalog that an expression refers to: the data source and the query, and the
 * kind of query (2 a business class, 3 a resource class, 4 a business view) with the name of the
 * business class.
 */
public class QueryInfo {
	private String dsName;
	private String queryName;
	private int queryType;
	private String bcName;

	public QueryInfo(String dsName, String queryName, int queryType, String bcName) {
		this.dsName = dsName;
		this.queryName = queryName;
		this.queryType = queryType;
		this.bcName = bcName;
	}

	public String getDSName() {
		return dsName;
	}

	public String getQueryName() {
		return queryName;
	}

	public int getQueryType() {
		return queryType;
	}

	public String getBCName() {
		return bcName;
	}

	/**
	 * The name an expression gives the query by: "data source.query", or "data source.business
	 * class" for a business class.
	 */
	public String toString() {
		// Only kind 2 uses the business class name; a null part prints as "null".
		return dsName + "." + (queryType == 2 ? bcName : queryName);
	}
}
