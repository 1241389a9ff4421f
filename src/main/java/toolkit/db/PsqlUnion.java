package toolkit.db;

import java.io.Serializable;

/**
 * A query joined to a query by UNION (or UNION ALL), named by the query's name in the catalog.
 */
public class PsqlUnion implements Serializable {
	private String unionQuery;
	private boolean unionAll;

	public PsqlUnion(String unionQuery, boolean unionAll) {
		this.unionQuery = unionQuery;
		this.unionAll = unionAll;
	}

	public String getUnionQuery() {
		return unionQuery;
	}

	public boolean isUnionAll() {
		return unionAll;
	}

	/**
	 * The copy carries the same query name and UNION ALL flag as a new object.
	 */
	public PsqlUnion getCopy() {
		return new PsqlUnion(unionQuery, unionAll);
	}
}
