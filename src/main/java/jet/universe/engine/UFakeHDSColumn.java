package jet.universe.engine;

/**
 * A field a run of a hierarchical data source reads: the mapping name it is asked by, the full
 * name of the element or attribute it is read from, its SQL type and format, and its position in
 * the row of its table.
 */
public class UFakeHDSColumn {
	private String name;
	private String columnName;
	private boolean fldInWhere;
	private int sqlType;
	private String format;
	private boolean array;
	/**
	 * UHDSEngine also sets this for every field of an attribute table, even when the field itself
	 * is not an attribute.
	 */
	private boolean attribute;
	/**
	 * Counted from 1. UHDSEngine passes the field's place among all entries of its catalog table,
	 * so the numbers can have gaps.
	 */
	private int colIndex;

	public UFakeHDSColumn(String name, String columnName, boolean fldInWhere, int sqlType, String format,
			boolean array, boolean attribute, int colIndex) {
		this.name = name;
		this.columnName = columnName;
		this.fldInWhere = fldInWhere;
		this.sqlType = sqlType;
		this.format = format;
		this.array = array;
		this.attribute = attribute;
		this.colIndex = colIndex;
	}

	/** The mapping name the field is asked by. */
	public String getName() {
		return name;
	}

	/** The full name of the element or attribute ("orders.order.id"). */
	public String getColumnName() {
		return columnName;
	}

	/** Whether the field is read only for the local where condition. */
	public boolean isFldInWhere() {
		return fldInWhere;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getFormat() {
		return format;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public int getColIndex() {
		return colIndex;
	}
}
