package jet.parameter.definition;

import java.util.Vector;

/**
 * The column of a query a parameter takes its value list from: the column of the values and
 * the columns shown for them. Bind type 0 binds a query of the catalog.
 */
public class BindColumn implements Cloneable {
	private String queryName;
	private String valueColumn;
	private Vector displayColumns;
	private int bindType;

	public BindColumn(String queryName, String valueColumn, Vector displayColumns, int bindType) {
		this.queryName = queryName;
		this.valueColumn = valueColumn;
		this.displayColumns = displayColumns;
		this.bindType = bindType;
	}

	public String getQueryName() {
		return queryName;
	}

	public String getValueColumn() {
		return valueColumn;
	}

	public Vector getDisplayColumns() {
		return displayColumns;
	}

	public int getBindType() {
		return bindType;
	}

	public Object clone() {
		return new BindColumn(queryName, valueColumn, displayColumns == null ? null : (Vector) displayColumns.clone(), bindType);
	}
}
