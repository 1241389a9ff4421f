package jet.universe.tools;

/**
 * Identity of a column of a query: its name or expression, its SQL type and size, and the table
 * it belongs to.
 */
public interface IColumnKey extends JinfonetComparable {

	/**
	 * The constants are in the order of ResultSetMetaData's columnNoNulls, columnNullable and
	 * columnNullableUnknown, whose values 0, 1 and 2 equal these ordinals.
	 */
	enum ColumnNullableType {
		ColumnNoNulls, columnNullable, columnNullableUnknown
	}

	String getColumnName();

	IMappingName getMappingName();

	int getLength();

	int getPrecision();

	int getScale();

	int getSQLType();

	int getBaseSQLType();

	boolean isArray();

	boolean isCurrency();

	ColumnNullableType getNullableType();

	int getColumnIndex();

	String getExpression();

	ITableKey getTableKey();

	/**
	 * A typed overload of CompareTo(Object) for column keys.
	 */
	CompareResult CompareTo(IColumnKey key);
}
