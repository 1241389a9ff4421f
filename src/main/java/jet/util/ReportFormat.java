package jet.util;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.connect.DbValue;

/**
 * The display format of a column by its SQL type and a pattern: java.text decimal patterns for
 * numbers, date patterns for dates and times; text is shown as it is ("XX", which CharBinaryFormat
 * copies unchanged). A boolean pattern is "true text/false text".
 */
public class ReportFormat implements DbValueFormat {
	/**
	 * The first pattern of each list is the default that getMoreFormat offers, so the order of the
	 * entries matters.
	 */
	private static final String[] NUMBER_FORMATS = {"#,##0.00", "#,##0", "0.00", "0", "\u00a4#,##0.00", "0.00%", "0.00E00"};
	private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "MMM d, yyyy", "EEEE, MMMM d, yyyy"};
	private static final String[] TIME_FORMATS = {"HH:mm:ss", "hh:mm:ss a", "HH:mm"};
	private static final String[] TIMESTAMP_FORMATS = {"yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "yyyy-MM-dd"};
	private static final String[] BOOLEAN_FORMATS = {"true/false", "yes/no", "1/0"};
	private static final String[] TEXT_FORMATS = {"XX"};

	private int sqlType;
	private String pattern;
	private Format format;

	private ReportFormat(int sqlType, String pattern, Format format) {
		this.sqlType = sqlType;
		this.pattern = pattern;
		this.format = format;
	}

	/** @return the patterns offered for the SQL type; the first one is the default */
	public static Vector getMoreFormat(int sqlType, int style) {
		String[] a;
		// SQL types not named in kind, such as CHAR and VARCHAR, get the text list, which holds
		// only "XX".
		switch (kind(sqlType)) {
			case 1: a = NUMBER_FORMATS; break;
			case 2: a = DATE_FORMATS; break;
			case 3: a = TIME_FORMATS; break;
			case 4: a = TIMESTAMP_FORMATS; break;
			case 5: a = BOOLEAN_FORMATS; break;
			default: a = TEXT_FORMATS;
		}
		Vector v = new Vector(a.length);
		for (int i = 0; i < a.length; i++)
			v.addElement(a[i]);
		return v;
	}

	/** 1 number, 2 date, 3 time, 4 timestamp, 5 boolean, 0 text and others */
	private static int kind(int sqlType) {
		switch (sqlType) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				return 1;
			case Types.DATE:
				return 2;
			case Types.TIME:
				return 3;
			case Types.TIMESTAMP:
				return 4;
			case Types.BIT: case Types.BOOLEAN:
				return 5;
			default:
				return 0;
		}
	}

	public static ReportFormat getOneFormat(int sqlType, String pattern) {
		return getOneFormat(sqlType, pattern, Locale.getDefault());
	}

	/** @return the format, null when the pattern is empty */
	public static ReportFormat getOneFormat(int sqlType, String pattern, Locale locale) {
		// A blank pattern gives null instead of a format, so callers must check the result before
		// formatting.
		if (pattern == null || pattern.trim().length() == 0)
			return null;
		if (locale == null)
			locale = Locale.getDefault();
		Format f = null;
		switch (kind(sqlType)) {
			case 1:
				// Grouping and decimal signs follow the locale: "#,##0.00" shows 1234.5 as
				// 1,234.50 in Locale.US and as 1.234,50 in Locale.GERMANY.
				f = new DecimalFormat(pattern, new DecimalFormatSymbols(locale));
				break;
			case 2: case 3: case 4:
				f = new SimpleDateFormat(pattern, locale);
				break;
			// Boolean and text kinds keep no java.text Format; format(Object) works from the
			// pattern for them.
			default:
		}
		return new ReportFormat(sqlType, pattern, f);
	}

	public static ReportFormat getOneFormat(int sqlType, String pattern, Locale locale, TimeZone zone)
			throws JRInterruptedException {
		// isInterrupted only reads the interrupt flag, so it stays set for the caller after the
		// exception.
		if (Thread.currentThread().isInterrupted())
			throw new JRInterruptedException();
		ReportFormat rf = getOneFormat(sqlType, pattern, locale);
		// The zone applies only to date, time and timestamp formats; number formats ignore it.
		if (rf != null && zone != null && rf.format instanceof SimpleDateFormat)
			((SimpleDateFormat) rf.format).setTimeZone(zone);
		return rf;
	}

	public String getPattern() {
		return pattern;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String format(DbValue value) {
		// A missing value and an SQL NULL both show as empty text.
		if (value == null || value.isNull())
			return "";
		return format(value.getObject());
	}

	/**
	 * Formats an array value element by element, joined by the delimiter; dates, times and
	 * timestamps are held as milliseconds. Other values are formatted whole.
	 */
	public String format(DbValue value, String delimiter) {
		if (!(value instanceof jet.connect.DbArray))
			return format(value);
		if (value.isNull())
			return "";
		jet.connect.DbArray a = (jet.connect.DbArray) value;
		Object arr = a.getValue();
		if (delimiter == null)
			delimiter = ",";
		StringBuffer sb = new StringBuffer();
		int k = kind(sqlType);
		for (int i = 0; i < a.size(); i++) {
			if (i > 0)
				sb.append(delimiter);
			Object o = java.lang.reflect.Array.get(arr, i);
			// A Long in a date, time or timestamp array is milliseconds since the epoch and is
			// shown as that date.
			if (o instanceof Long && k >= 2 && k <= 4)
				o = new java.util.Date(((Long) o).longValue());
			sb.append(format(o));
		}
		return sb.toString();
	}

	public String format(Object o) {
		if (o == null)
			return "";
		if (format != null) {
			// A value the Format cannot take, such as text under a number pattern, falls back to
			// its own text instead of failing.
			try {
				return format.format(o);
			} catch (IllegalArgumentException e) {
				return o.toString();
			}
		}
		if (kind(sqlType) == 5) {
			// With the pattern "yes/no", true shows "yes" and false shows "no"; without a slash
			// the value's own text is shown.
			int slash = pattern.indexOf('/');
			if (slash >= 0) {
				// A value that is not a Boolean is false only when its text is "0" or "false" in
				// any case; any other text, such as "N", counts as true.
				boolean b = o instanceof Boolean ? ((Boolean) o).booleanValue() : !"0".equals(o.toString()) && !"false".equalsIgnoreCase(o.toString());
				return b ? pattern.substring(0, slash) : pattern.substring(slash + 1);
			}
		}
		return o.toString();
	}
}
