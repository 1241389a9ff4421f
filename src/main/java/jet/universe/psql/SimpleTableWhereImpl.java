package jet.universe.psql;

/**
 * A simple condition on one column of a table of a query, "column operator value", as the where
 * clause gives it; such conditions can be handed to a data source that filters its own rows.
 */
public class SimpleTableWhereImpl {
	private String columnName;
	private String operator;
	/**
	 * The value is text as the clause gives it.
	 */
	private String value;

	public SimpleTableWhereImpl(String columnName, String operator, String value) {
		this.columnName = columnName;
		this.operator = operator;
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		// The value is written unquoted, as given: "a = 5".
		return columnName + " " + operator + " " + value;
	}
}
