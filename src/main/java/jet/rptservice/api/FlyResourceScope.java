package jet.rptservice.api;

/**
 * The scope an on-the-fly formula or measure is made in: the business resource it belongs to.
 * getBLName gives the qualified name "dataSource.query.resource". A scope that does not know
 * the data source or query apart may throw UnsupportedOperationException from
 * getDataSourceName/getQueryName; they are then taken from the qualified name.
 */
public interface FlyResourceScope {

	/** Qualified name of the business resource: data source, query and resource joined by ".". */
	public String getBLName();

	/**
	 * May throw UnsupportedOperationException. Then, for "ds.q.r", the data source is "ds" and the
	 * query is "q".
	 */
	public String getDataSourceName();

	public String getQueryName();

	/** Kind of the resource: 1 business logic, 2 business view. */
	public int getResourceType();
}
