package toolkit.db.gui;

import java.sql.Types;

import jet.formula.DataTypeDef;

/**
 * Maps between the SQL types of java.sql.Types, the type names of parameters and formulas
 * ("Integer", "Number", "Currency", "Boolean", "String", "Date", "Time", "DateTime", "Binary",
 * "Text") and the data types of the data engine.
 */
public class MappingSQLType {

	/**
	 * The SQL type of a parameter or formula type name, ignoring case: Integer BIGINT, Number
	 * DOUBLE, Currency DECIMAL, Boolean BIT, String VARCHAR, Date DATE, Time TIME, DateTime
	 * TIMESTAMP, Binary BINARY, Text LONGVARCHAR. An unknown name gives VARCHAR.
	 */
	public static int mapSQLTypeToInt(String typeName) {
		if (typeName != null) {
			// Walks the engine's basic type codes from 1 upward and stops at the first code that
			// is not basic. The first name matching the trimmed input wins.
			for (int type = 1; DataTypeDef.isBasic(type); type++)
				if (DataTypeDef.toString(type).equalsIgnoreCase(typeName.trim()))
					return DataTypeDef.FmlToSql(type);
		}
		// Also the result for a null name.
		return Types.VARCHAR;
	}

	/**
	 * Maps a type reported by a driver to the type a catalog column keeps: the national character
	 * types are kept as their plain counterparts.
	 */
	public static int mapColType(int sqlType) {
		// Types that have no national counterpart come back unchanged.
		switch (sqlType) {
		case Types.NCHAR:
			return Types.CHAR;
		case Types.NVARCHAR:
			return Types.VARCHAR;
		case Types.LONGNVARCHAR:
			return Types.LONGVARCHAR;
		case Types.NCLOB:
			return Types.CLOB;
		default:
			return sqlType;
		}
	}

	/** The SQL type of a data type of the data engine's relations. */
	public static int mapRelationTypeToSQLType(int relationType) {
		// Delegates to the data engine's own type table.
		return com.mirevo.api.datatypes.Types.typeToSQLType(relationType);
	}

	/**
	 * The default size of a column of the SQL type: { precision, radix, scale }. Numbers have
	 * radix 10, other types 0; only decimals have a scale (2).
	 */
	public static int[] getColumnProperty(int sqlType) {
		// Each call returns a new array, so a caller may change it. Example: INTEGER gives { 10,
		// 10, 0 }.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return new int[] { 1, 0, 0 };
		case Types.TINYINT:
			return new int[] { 3, 10, 0 };
		case Types.SMALLINT:
			return new int[] { 5, 10, 0 };
		case Types.INTEGER:
			return new int[] { 10, 10, 0 };
		case Types.BIGINT:
			return new int[] { 19, 10, 0 };
		case Types.REAL:
			return new int[] { 7, 10, 0 };
		case Types.FLOAT:
		case Types.DOUBLE:
			return new int[] { 15, 10, 0 };
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Only DECIMAL and NUMERIC get a nonzero scale: 31 digits, 2 of them after the point.
			return new int[] { 31, 10, 2 };
		case Types.DATE:
			return new int[] { 10, 0, 0 };
		case Types.TIME:
			return new int[] { 8, 0, 0 };
		case Types.TIMESTAMP:
			return new int[] { 26, 0, 0 };
		case Types.LONGVARCHAR:
		case Types.LONGVARBINARY:
		case Types.CLOB:
		case Types.BLOB:
			// Long and large-object types have no fixed size, so the precision is
			// Integer.MAX_VALUE.
			return new int[] { Integer.MAX_VALUE, 0, 0 };
		default:
			// Character types and every other type not listed get 255.
			return new int[] { 255, 0, 0 };
		}
	}
}
