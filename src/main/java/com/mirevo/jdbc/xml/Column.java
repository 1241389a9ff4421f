/*
 * Holds one column of an XML mapping ruler: its java.sql.Types code, an optional path and an
 * optional parse format. parseValues turns the strings collected for the column into an array
 * whose element type matches the SQL type, such as int[] for INTEGER or Timestamp[] for TIMESTAMP.
 * setFormat reads sqlType, so the constructor must set the type before a format is given. A value
 * that fails to parse is logged, and its slot keeps the array default.
 */
package com.mirevo.jdbc.xml;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import jet.log.JRLogger;

/**
 * A part of makeup of XMLReader.
 * 
 */
class Column extends Rule {
	/**
	 * Holds a java.sql.Types code that the constructor parses from the ruler's text.
	 */
	int sqlType;
	/**
	 * Holds the number of values last parsed, which bounds the loop in toString.
	 */
	int count = 0;
	Format format;
	/**
	 * An empty path makes XMLReader fall back to the column name when it collects values.
	 */
	String path = ""; //$NON-NLS-1$
	/**
	 * Holds the typed array built by newArray, or null for an unlisted type or before any values
	 * are parsed.
	 */
	Object values = null;
	private static JRLogger logger = JRLogger.getLogger(Column.class.getName());

	/**
	 * A type string that is not a decimal integer makes parseInt throw NumberFormatException.
	 */
	Column(String name, String sqlType) {
		this.name = name;
		this.sqlType = Integer.parseInt(sqlType);
	}

	String getName() {
		return name;
	}

	String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	/**
	 * Date and time types get a SimpleDateFormat, and the numeric types listed get a
	 * DecimalFormat. For BIT, TINYINT and string types the pattern is ignored and format stays
	 * null.
	 */
	void setFormat(String format) {
		if (sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP)
			this.format = new SimpleDateFormat(format);
		else if (sqlType == Types.INTEGER || sqlType == Types.SMALLINT || sqlType == Types.BIGINT || sqlType == Types.FLOAT
				|| sqlType == Types.REAL || sqlType == Types.DOUBLE || sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)
			this.format = new DecimalFormat(format);
	}

	/**
	 * With an empty vector no array is built, and the field keeps its earlier value, which is null
	 * on a fresh column.
	 */
	Object parseValues(Vector values) {
		count = values.size();
		if (this.count > 0) {
			this.values = newArray(count);
			for (int i = 0; i < this.count; i++) {
				// Each element is parsed on its own, so one bad value is logged and the rest still
				// fill their slots.
				try {
					setValue((String) values.elementAt(i), i);
				} catch (ParseException e) {
					if (logger.isErrorEnabled())
						logger.error("XML Data Parse Error to Column " + this.name, e); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					if (logger.isErrorEnabled())
						logger.error("XML Data Parse Error to Column " + this.name, e); //$NON-NLS-1$
				}
			}
		}
		return this.values;
	}

	/**
	 * Any type code not listed returns null, and setValue then stores nothing because its switch
	 * has no matching case.
	 */
	private Object newArray(int count) {
		switch (sqlType) {
		case Types.BIT:
			return new boolean[count];
		case Types.TINYINT:
			return new byte[count];
		case Types.SMALLINT:
			return new short[count];
		case Types.INTEGER:
			return new int[count];
		case Types.BIGINT:
			return new long[count];
		case Types.FLOAT:
		case Types.REAL:
			return new float[count];
		case Types.DOUBLE:
			return new double[count];
		case Types.NUMERIC:
		case Types.DECIMAL:
			return new BigDecimal[count];
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return new String[count];
		case Types.DATE:
			return new Date[count];
		case Types.TIME:
			return new Time[count];
		case Types.TIMESTAMP:
			return new Timestamp[count];
		default:
			return null;
		}
	}

	/**
	 * A null or blank string leaves the slot at its default: 0, false or null, depending on the
	 * element type.
	 */
	private void setValue(String data, int i) throws ParseException, NumberFormatException {
		if (data == null || data.trim().length() == 0)
			return;
		switch (sqlType) {
		case Types.BIT:
			((boolean[]) values)[i] = new Boolean(data).booleanValue();
			break;
		case Types.TINYINT:
			((byte[]) values)[i] = Byte.parseByte(data);
			break;
		case Types.SMALLINT:
			((short[]) values)[i] = (format == null) ? Short.parseShort(data) : ((Number) format.parseObject(data)).shortValue();
			break;
		case Types.INTEGER:
			((int[]) values)[i] = (format == null) ? Integer.parseInt(data) : ((Number) format.parseObject(data)).intValue();
			break;
		case Types.BIGINT:
			((long[]) values)[i] = (format == null) ? Long.parseLong(data) : ((Number) format.parseObject(data)).longValue();
			break;
		case Types.FLOAT:
		case Types.REAL:
			((float[]) values)[i] = (format == null) ? Float.valueOf(data).floatValue() : ((Number) format.parseObject(data)).floatValue();
			break;
		case Types.DOUBLE:
			((double[]) values)[i] = (format == null) ? Double.valueOf(data).doubleValue() : ((Number) format.parseObject(data)).doubleValue();
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			((BigDecimal[]) values)[i] = (format == null) ? new BigDecimal(data) : new BigDecimal(((Number) format.parseObject(data)).toString());
			break;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			((String[]) values)[i] = data;
			break;
		case Types.DATE:
			// Without a pattern, the default SimpleDateFormat uses the locale's default date
			// style.
			java.util.Date date = (format == null) ? new SimpleDateFormat().parse(data) : ((SimpleDateFormat) format).parse(data);
			((java.sql.Date[]) values)[i] = new java.sql.Date(date.getTime());
			break;
		case Types.TIME:
			date = (format == null) ? new SimpleDateFormat().parse(data) : ((SimpleDateFormat) format).parse(data);
			((Time[]) values)[i] = new Time(date.getTime());
			break;
		case Types.TIMESTAMP:
			date = (format == null) ? new SimpleDateFormat().parse(data) : ((SimpleDateFormat) format).parse(data);
			((Timestamp[]) values)[i] = new Timestamp(date.getTime());
			break;
		}
	}

	/**
	 * Gives text such as "id, a/b [ 1; 2;  ]". An unlisted type adds only ";" per value.
	 */
	@Override
	public String toString() {
		String out = name + ", " + path + " [ ";

		for (int i = 0; i < count; i++)
			switch (sqlType) {
			case Types.BIT:
				out += ((boolean[]) values)[i] + "; ";
				break;
			case Types.TINYINT:
				out += ((byte[]) values)[i] + "; ";
				break;
			case Types.SMALLINT:
				out += ((short[]) values)[i] + "; ";
				break;
			case Types.INTEGER:
				out += ((int[]) values)[i] + "; ";
				break;
			case Types.BIGINT:
				out += ((long[]) values)[i] + "; ";
				break;
			case Types.REAL:
			case Types.FLOAT:
				out += ((float[]) values)[i] + "; ";
				break;
			case Types.DOUBLE:
				out += ((double[]) values)[i] + "; ";
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				out += ((BigDecimal[]) values)[i] + "; ";
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				out += ((String[]) values)[i] + "; ";
				break;
			case Types.DATE:
				out += ((Date[]) values)[i] + "; ";
				break;
			case Types.TIME:
				out += ((Time[]) values)[i] + "; ";
				break;
			case Types.TIMESTAMP:
				out += ((Timestamp[]) values)[i] + "; ";
				break;
			default:
				out += ";";
				break;
			}
		return out + " ]";
	}
}
