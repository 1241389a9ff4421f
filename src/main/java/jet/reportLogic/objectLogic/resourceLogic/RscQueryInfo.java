package jet.reportLogic.objectLogic.resourceLogic;

import jet.universe.JetUUniverse;

/**
 * A query a data container takes resources of besides its own data set: the data source, the
 * query, the resource (business class, resource class or business view) and its type (0 a query,
 * 1 a class, 2 a business view).
 */
public class RscQueryInfo {
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	private String resourceName;
	private int dataResourceType;

	public RscQueryInfo(JetUUniverse universe, String dataSourceName, String queryName, String resourceName,
			int dataResourceType) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.resourceName = resourceName;
		this.dataResourceType = dataResourceType;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public int getDataResourceType() {
		return dataResourceType;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RscQueryInfo))
			return false;
		RscQueryInfo q = (RscQueryInfo) o;
		// universe is not compared, so infos naming the same source, query and resource are equal
		// even across universes.
		return dataResourceType == q.dataResourceType && same(dataSourceName, q.dataSourceName)
				&& same(queryName, q.queryName) && same(resourceName, q.resourceName);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		// This hashes the same fields equals compares. A null field hashes as its text, which is
		// consistent because same() treats two nulls as equal.
		return (dataSourceName + "/" + queryName + "/" + resourceName).hashCode() + dataResourceType;
	}

	public String toString() {
		// universe is left out of the text.
		return dataSourceName + "/" + queryName + "/" + resourceName + "(" + dataResourceType + ")";
	}
}
