/*
 * Holds the values of one list field as a java.sql.Array. setValue turns each text into an object
 * of the field's SQL type, and the getArray methods hand out copies of that array. The format
 * given at construction decides the parsing: when it is null, each type's own valueOf or
 * constructor reads the text; otherwise numbers go through its parseObject, and dates go through
 * it as a SimpleDateFormat. The result set views are not supported, and free empties the elements.
 */
package jet.datasource.hds;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Vector;

/**
 * The values of a list field of XML data, parsed to the field's SQL type with the field's format
 * (a DecimalFormat for numbers, a SimpleDateFormat for dates and times). A blank text gives a null
 * element.
 */
public class ArrayImpl implements Array {
	private int sqlType;
	private Format format;
	/**
	 * Starts empty, so getArray before any setValue gives a zero-length array.
	 */
	private Object[] elements = new Object[0];

	public ArrayImpl(int sqlType, Format format) {
		this.sqlType = sqlType;
		this.format = format;
	}

	/** Parses the texts (Strings) of the list. */
	public void setValue(Vector data) throws ParseException, NumberFormatException {
		// Null data gives an empty array. The elements are replaced only after every text has
		// parsed, so a failing text leaves the previous values in place.
		Object[] parsed = new Object[data == null ? 0 : data.size()];
		for (int i = 0; i < parsed.length; i++) {
			Object text = data.elementAt(i);
			// The trimmed text is parsed. A null or blank text becomes a null element and is never
			// parsed.
			parsed[i] = text == null || ((String) text).trim().length() == 0 ? null : parse(((String) text).trim());
		}
		elements = parsed;
	}

	private Object parse(String text) throws ParseException {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(text);
		case Types.TINYINT:
			return Byte.valueOf(text);
		case Types.SMALLINT:
			return format == null ? Short.valueOf(text) : Short.valueOf(number(text).shortValue());
		case Types.INTEGER:
			// With a format, the parsed Number is narrowed: for example, "1,234.7" under a
			// grouping DecimalFormat gives 1234.7 and then 1234.
			return format == null ? Integer.valueOf(text) : Integer.valueOf(number(text).intValue());
		case Types.BIGINT:
			return format == null ? Long.valueOf(text) : Long.valueOf(number(text).longValue());
		case Types.REAL:
		case Types.FLOAT:
			return format == null ? Float.valueOf(text) : Float.valueOf(number(text).floatValue());
		case Types.DOUBLE:
			return format == null ? Double.valueOf(text) : Double.valueOf(number(text).doubleValue());
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Builds the BigDecimal from the Number's toString, so a Double result of 1234.7 gives
			// 1234.7.
			return format == null ? new BigDecimal(text) : new BigDecimal(number(text).toString());
		case Types.DATE:
			return new Date(date(text).getTime());
		case Types.TIME:
			return new Time(date(text).getTime());
		case Types.TIMESTAMP:
			return new Timestamp(date(text).getTime());
		default:
			return text;
		}
	}

	private Number number(String text) throws ParseException {
		return (Number) format.parseObject(text);
	}

	private java.util.Date date(String text) throws ParseException {
		// Without a format, the default pattern of the default locale must match the text.
		return format == null ? new SimpleDateFormat().parse(text) : ((SimpleDateFormat) format).parse(text);
	}

	public String getBaseTypeName() throws SQLException {
		try {
			// JDBCType.valueOf throws IllegalArgumentException for a code it does not know, which
			// gives "OTHER".
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	public int getBaseType() throws SQLException {
		return sqlType;
	}

	public Object getArray() throws SQLException {
		// Hands out a copy, so a caller that changes the returned array leaves the stored one
		// unchanged.
		return elements.clone();
	}

	public Object getArray(Map map) throws SQLException {
		return getArray();
	}

	/** The count elements from the index, the first element having index 1. */
	public Object getArray(long index, int count) throws SQLException {
		// The index is 1-based. On 4 elements, index 2 with count 3 ends at 4 and copies elements
		// 1 to 3. Index 3 with count 3 would end at 5, so it throws.
		if (index < 1 || count < 0 || index - 1 + count > elements.length)
			throw new SQLException("No elements " + index + " to " + (index - 1 + count) + " in an array of "
					+ elements.length);
		Object[] part = new Object[count];
		System.arraycopy(elements, (int) index - 1, part, 0, count);
		return part;
	}

	public Object getArray(long index, int count, Map map) throws SQLException {
		return getArray(index, count);
	}

	public ResultSet getResultSet() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getResultSet(Map map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getResultSet(long index, int count, Map map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		elements = new Object[0];
	}
}
