package jet.icontrols;

/** The query a control takes its values from: data source, query and business view names. */
public class QueryInfo {
	private String datasourceName;
	private String queryName;
	private String blName;
	private int dataResourceType;

	/**
	 * @param dataResourceType the kind of the data resource the query is of
	 */
	public QueryInfo(String datasourceName, String queryName, String blName, int dataResourceType) {
		// The names are kept as given, null included; nothing here checks them.
		this.datasourceName = datasourceName;
		this.queryName = queryName;
		this.blName = blName;
		this.dataResourceType = dataResourceType;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	/** @return the name of the business view, empty for none */
	public String getBLName() {
		return blName;
	}

	/**
	 * Gives the kind passed to the constructor, unchanged.
	 */
	public int getDataResoureType() {
		return dataResourceType;
	}
}
