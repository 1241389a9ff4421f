package com.mirevo.api.datatypes;

/**
 * The data types of the data service. Each type keeps the value of the java.sql.Types constant
 * it stands for; sqlTypeToType folds the SQL types that share one storage form into one type
 * (all text into VARCHAR, NUMERIC into DECIMAL, REAL into FLOAT, all binaries into BINARY,
 * BOOLEAN into BIT).
 */
public class Types {
	/**
	 * Each type is the java.sql.Types value itself, so typeToSQLType needs no mapping and the two
	 * sets can be compared directly.
	 */
	public static final int BIT = java.sql.Types.BIT;
	public static final int TINYINT = java.sql.Types.TINYINT;
	public static final int SMALLINT = java.sql.Types.SMALLINT;
	public static final int INTEGER = java.sql.Types.INTEGER;
	public static final int BIGINT = java.sql.Types.BIGINT;
	public static final int FLOAT = java.sql.Types.FLOAT;
	public static final int REAL = java.sql.Types.REAL;
	public static final int DOUBLE = java.sql.Types.DOUBLE;
	public static final int NUMERIC = java.sql.Types.NUMERIC;
	public static final int DECIMAL = java.sql.Types.DECIMAL;
	public static final int CHAR = java.sql.Types.CHAR;
	public static final int VARCHAR = java.sql.Types.VARCHAR;
	public static final int LONGVARCHAR = java.sql.Types.LONGVARCHAR;
	public static final int DATE = java.sql.Types.DATE;
	public static final int TIME = java.sql.Types.TIME;
	public static final int TIMESTAMP = java.sql.Types.TIMESTAMP;
	public static final int BINARY = java.sql.Types.BINARY;
	public static final int VARBINARY = java.sql.Types.VARBINARY;
	public static final int LONGVARBINARY = java.sql.Types.LONGVARBINARY;
	public static final int BLOB = java.sql.Types.BLOB;
	public static final int CLOB = java.sql.Types.CLOB;
	public static final int ARRAY = java.sql.Types.ARRAY;

	private Types() {
	}

	/** The data type that stores values of the given java.sql.Types type. */
	public static int sqlTypeToType(int sqlType) {
		// NCHAR, NVARCHAR, LONGNVARCHAR and NCLOB have no constant here, so they reach the data
		// service only through this folding.
		switch (sqlType) {
		case java.sql.Types.BOOLEAN:
			return BIT;
		case java.sql.Types.REAL:
			return FLOAT;
		case java.sql.Types.NUMERIC:
			return DECIMAL;
		case java.sql.Types.CHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
			return VARCHAR;
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			return BINARY;
		case java.sql.Types.NCLOB:
			return CLOB;
		// Unfolded types, and values that are no SQL type at all, come back unchanged.
		default:
			return sqlType;
		}
	}

	/** The java.sql.Types type of a data type. */
	public static int typeToSQLType(int type) {
		return type;
	}

	/**
	 * Folded-away types such as CHAR still get their own name; any other value gives "UNKNOWN(n)".
	 */
	public static String getDataTypeName(int type) {
		switch (type) {
		case BIT:
			return "BIT";
		case TINYINT:
			return "TINYINT";
		case SMALLINT:
			return "SMALLINT";
		case INTEGER:
			return "INTEGER";
		case BIGINT:
			return "BIGINT";
		case FLOAT:
			return "FLOAT";
		case REAL:
			return "REAL";
		case DOUBLE:
			return "DOUBLE";
		case NUMERIC:
			return "NUMERIC";
		case DECIMAL:
			return "DECIMAL";
		case CHAR:
			return "CHAR";
		case VARCHAR:
			return "VARCHAR";
		case LONGVARCHAR:
			return "LONGVARCHAR";
		case DATE:
			return "DATE";
		case TIME:
			return "TIME";
		case TIMESTAMP:
			return "TIMESTAMP";
		case BINARY:
			return "BINARY";
		case VARBINARY:
			return "VARBINARY";
		case LONGVARBINARY:
			return "LONGVARBINARY";
		case BLOB:
			return "BLOB";
		case CLOB:
			return "CLOB";
		case ARRAY:
			return "ARRAY";
		default:
			return "UNKNOWN(" + type + ")";
		}
	}

	/**
	 * Bytes a value of the type takes in a stored record; 0 for the types of variable length
	 * (text, binaries, lobs, arrays, decimals), which are stored with their own length.
	 */
	public static int dataLength(int type) {
		// For example, 3 columns of INTEGER, DOUBLE and VARCHAR take 4 + 8 + 0 fixed bytes; the
		// VARCHAR's bytes come with its own length.
		switch (type) {
		case BIT:
		case TINYINT:
			return 1;
		case SMALLINT:
			return 2;
		case INTEGER:
		case FLOAT:
		case REAL:
			return 4;
		case BIGINT:
		case DOUBLE:
		case DATE:
		case TIME:
		case TIMESTAMP:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Bytes to expect for a value of the type when a record is first laid out: the fixed length,
	 * or 16 for the types of variable length.
	 */
	public static int swapDataLength(int type) {
		// For example, INTEGER gives 4 and VARCHAR gives 16.
		int length = dataLength(type);
		return length == 0 ? 16 : length;
	}

	public static boolean isNumeric(int type) {
		// Folding first makes NUMERIC and REAL numeric too; BIT and BOOLEAN are not.
		switch (sqlTypeToType(type)) {
		case TINYINT:
		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case FLOAT:
		case DOUBLE:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public static boolean isStringType(int type) {
		int t = sqlTypeToType(type);
		return t == VARCHAR || t == CLOB;
	}

	public static boolean isBoolean(int type) {
		return sqlTypeToType(type) == BIT;
	}

	public static boolean isDate(int type) {
		// Compares the raw value without folding, as do isTime and isTimestamp.
		return type == DATE;
	}

	public static boolean isTime(int type) {
		return type == TIME;
	}

	public static boolean isTimestamp(int type) {
		return type == TIMESTAMP;
	}

	public static boolean isTimeType(int type) {
		return type == DATE || type == TIME || type == TIMESTAMP;
	}

	/**
	 * The data type of an aggregate function's result over a column of the given SQL type:
	 * counts give INTEGER, averages and spreads DOUBLE, sums the widest type of their kind
	 * (BIGINT, DOUBLE or DECIMAL); other functions (max, min, first, last ...) keep the column's
	 * type.
	 */
	public static int getFuncSqlType(String funcName, int sqlType) {
		// The result is always a folded type, so a sum over NUMERIC gives DECIMAL and a max over
		// CHAR gives VARCHAR.
		int type = sqlTypeToType(sqlType);
		if (funcName == null)
			return type;
		// Function names are matched without regard to case or surrounding spaces; a null name
		// counts as no function.
		String f = funcName.trim().toLowerCase();
		if (f.equals("count") || f.equals("distinctcount"))
			return INTEGER;
		// The prefixes also match forms such as stddevp or variance.
		if (f.equals("avg") || f.equals("average") || f.startsWith("stddev") || f.startsWith("var"))
			return DOUBLE;
		if (f.equals("sum")) {
			// For example, sum over SMALLINT gives BIGINT and sum over REAL, which folds to FLOAT,
			// gives DOUBLE; DECIMAL stays DECIMAL.
			switch (type) {
			case TINYINT:
			case SMALLINT:
			case INTEGER:
			case BIGINT:
				return BIGINT;
			case FLOAT:
			case DOUBLE:
				return DOUBLE;
			default:
				return type;
			}
		}
		return type;
	}
}
