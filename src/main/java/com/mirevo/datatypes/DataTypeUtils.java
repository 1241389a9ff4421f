package com.mirevo.datatypes;

import java.sql.Types;
import java.util.Vector;

/**
 * Per SQL type: the default display format of its values, whether values compare (sort, group),
 * and the choices the designer offers for a column's type, nullability and currency flag.
 */
public class DataTypeUtils {
	/**
	 * The types offered in the designer, in this order. Other types, NCHAR and NCLOB among them,
	 * are not offered.
	 */
	private static final int[] SQL_TYPES = { Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER,
			Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.CHAR,
			Types.VARCHAR, Types.LONGVARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BINARY,
			Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB, Types.CLOB, Types.ARRAY };

	private DataTypeUtils() {
	}

	/**
	 * The format a value of the type is shown in when its field has none: grouped digits for
	 * numbers (two decimals for the non-integer kinds), the JDBC forms for dates and times, and
	 * "" (the value's own text) for the other types.
	 */
	public static String getDefaultFormat(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return "#,##0";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "#,##0.00";
		case Types.DATE:
			return "yyyy-MM-dd";
		case Types.TIME:
			return "HH:mm:ss";
		case Types.TIMESTAMP:
			return "yyyy-MM-dd HH:mm:ss";
		// Every other type, including BIT, CHAR and the binary types, gets "".
		default:
			return "";
		}
	}

	/** False for the types whose values cannot be ordered: binaries, lobs, arrays and objects. */
	public static boolean isCompareAble(int sqlType) {
		switch (sqlType) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.NCLOB:
		case Types.ARRAY:
		case Types.JAVA_OBJECT:
		case Types.OTHER:
		case Types.STRUCT:
		case Types.REF:
		case Types.DISTINCT:
			return false;
		// Any type code not listed, including a vendor-specific one, counts as comparable.
		default:
			return true;
		}
	}

	/** The SQL types a column may be given, as Integers. */
	public static Vector getSQLTypeChoiceVector() {
		Vector v = new Vector(SQL_TYPES.length);
		for (int i = 0; i < SQL_TYPES.length; i++)
			v.addElement(new Integer(SQL_TYPES[i]));
		return v;
	}

	/** No nulls (0), nullable (1), unknown (2), as in java.sql.ResultSetMetaData. */
	public static Vector getNullableChoiceVector() {
		Vector v = new Vector(3);
		v.addElement(new Integer(0));
		v.addElement(new Integer(1));
		v.addElement(new Integer(2));
		return v;
	}

	/** Not currency (0) or currency (1). */
	public static Vector getIsCurrencyChoiceVector() {
		Vector v = new Vector(2);
		v.addElement(new Integer(0));
		v.addElement(new Integer(1));
		return v;
	}
}
