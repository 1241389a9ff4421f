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
		// The vector is kept, not copied, so changes the caller makes to it show here.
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

	/** @return the value column and then the display columns not equal to it */
	public String[] getAllColumnNames() {
		// Example: value "ID" with display ["NAME", "ID", "NAME"] gives ["ID", "NAME"]. Without a
		// value column only the display columns are listed.
		Vector v = new Vector();
		if (valueColumn != null)
			v.addElement(valueColumn);
		for (int i = 0; displayColumns != null && i < displayColumns.size(); i++)
			if (!v.contains(displayColumns.elementAt(i)))
				v.addElement(displayColumns.elementAt(i));
		return (String[]) v.toArray(new String[v.size()]);
	}

	public int getBindType() {
		return bindType;
	}

	public Object clone() {
		// The display vector is copied so either side can change its list alone; the names in it
		// are shared.
		return new BindColumn(queryName, valueColumn, displayColumns == null ? null : (Vector) displayColumns.clone(), bindType);
	}
}
