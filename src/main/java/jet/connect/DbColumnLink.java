package jet.connect;

/**
 * One column of a table a query reads: the name the query knows it by and its name in the table.
 */
public class DbColumnLink {
	/**
	 * Neither name is checked, so either may be null.
	 */
	private String aliasName;
	private String name;

	public DbColumnLink(String aliasName, String name) {
		this.aliasName = aliasName;
		this.name = name;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getName() {
		return name;
	}
}
