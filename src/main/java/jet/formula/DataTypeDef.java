package jet.formula;

import java.sql.Types;

import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;

/**
 * The data type codes of formulas: 1 Integer (long), 2 Number (double), 3 Currency (BigDecimal),
 * 4 Boolean, 5 String, 6 Date, 7 Time, 8 DateTime, 9 Binary, 10 Text. An array of a type has
 * the code plus 11 and a range of a type the code plus 22.
 */
public class DataTypeDef {
	/**
	 * Code 11 itself is neither basic nor array, and 22 is neither array nor range: arrays are 12
	 * to 21, ranges 23 to 32.
	 */
	public static final int ARRAY_OFFSET = 11;
	public static final int RANGE_OFFSET = 22;
	/** the number of type codes, arrays and ranges included */
	public static final int TOTALTYPE = 33;

	private static final String[] NAMES = {"Unknown", "Integer", "Number", "Currency", "Boolean", "String", "Date", "Time", "DateTime", "Binary", "Text"};

	private static final Class[] CLASSES = {DbValue.class, DbBigInt.class, DbDouble.class, DbDecimal.class, DbBit.class, DbChar.class, DbDate.class, DbTime.class, DbTimestamp.class, DbBinary.class, DbChar.class};

	/** the simple name of the value class of each type code, as generated formula code names it */
	public static final String[] typeClass = new String[TOTALTYPE];

	static {
		// CLASSES is set above this block; moved below it, it would still be null here. For
		// example 2 gives "DbDouble", 13 "fArray" and a range such as 24 "DbValue".
		for (int i = 0; i < TOTALTYPE; i++)
			typeClass[i] = DataTypeToClass(i).getName().substring(DataTypeToClass(i).getName().lastIndexOf('.') + 1);
		// code 0 names the class of the database fields the compiled formulas read
		typeClass[0] = "fDbField";
	}

	/** @return whether the code is one of the basic types 1 to 10 */
	public static boolean isBasic(int type) {
		return type >= 1 && type < ARRAY_OFFSET;
	}

	public static boolean isArray(int type) {
		return type > ARRAY_OFFSET && type < RANGE_OFFSET;
	}

	public static boolean isRange(int type) {
		return type > RANGE_OFFSET && type < TOTALTYPE;
	}

	/** @return the value class of the type: the element's class for a basic type, fArray for an array */
	public static Class DataTypeToClass(int type) {
		if (isArray(type))
			return fArray.class;
		// Codes from 11 up that are not arrays, ranges included, fall through to DbValue.
		if (type >= 0 && type < CLASSES.length)
			return CLASSES[type];
		return DbValue.class;
	}

	/** @return the name of the type, as messages show it */
	public static String toString(int type) {
		if (isArray(type))
			return NAMES[type - ARRAY_OFFSET] + " Array";
		if (isRange(type))
			return NAMES[type - RANGE_OFFSET] + " Range";
		if (type >= 0 && type < NAMES.length)
			return NAMES[type];
		return NAMES[0];
	}

	/** @return the formula type of values of a SQL type (java.sql.Types) */
	public static int SqlToFml(int sqlType, boolean isCurrency) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 4;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return 1;
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return 2;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// DECIMAL and NUMERIC become Currency only when flagged, so Currency survives FmlToSql
			// and back only with isCurrency true.
			return isCurrency ? 3 : 2;
		case Types.DATE:
			return 6;
		case Types.TIME:
			return 7;
		case Types.TIMESTAMP:
			return 8;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 9;
		// This method never returns Text (10): LONGVARCHAR and all unlisted types come back as
		// String (5).
		default:
			return 5;
		}
	}

	/** @return the SQL type (java.sql.Types) of a basic formula type */
	public static int FmlToSql(int type) {
		switch (type) {
		case 1:
			return Types.BIGINT;
		case 2:
			return Types.DOUBLE;
		case 3:
			return Types.DECIMAL;
		case 4:
			return Types.BIT;
		case 6:
			return Types.DATE;
		case 7:
			return Types.TIME;
		case 8:
			return Types.TIMESTAMP;
		case 9:
			return Types.BINARY;
		case 10:
			return Types.LONGVARCHAR;
		// String (5), arrays, ranges and unknown codes all give VARCHAR.
		default:
			return Types.VARCHAR;
		}
	}
}
