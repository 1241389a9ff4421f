package jet.datasource.hds;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.log.JRLogger;
import jet.universe.engine.UFakeHDSColumn;
import jet.xml.model.AttValuesNode;

/**
 * Holds one parsed row of XML data in typed arrays indexed by column index, with a separate table
 * marking null columns.
 */
public class DataProcessor {
	// fields
	boolean[] booleanValues;
	byte[] byteValues;
	short[] shortValues;
	int[] intValues;
	long[] longValues;
	float[] floatValues;
	double[] doubleValues;
	BigDecimal[] bigDecimalValues;
	Date[] dateValues;
	Time[] timeValues;
	Timestamp[] timestampValues;
	String[] stringValues;
	ArrayImpl[] arrayValues;
	Format format;

	private Hashtable nullFlags = null;
	int capacity = 0;
	int currentIndex = -1;

	private static JRLogger logger = JRLogger.getLogger(DataProcessor.class.getName());

	public DataProcessor() {

	}

	/**
	 * DataProcessor construct
	 * 
	 * @param columns
	 * @param values
	 */
	public DataProcessor(Hashtable columns, Vector[] values) {
		// One extra slot, so a column index equal to the column count still fits, e.g. 3 columns
		// give arrays of length 4.
		capacity = columns.size() + 1;
		allocateArrays();
		nullFlags = new Hashtable(capacity);
		fillValues(columns, values);
	}

	/**
	 * Fill the data cache from the buffer data
	 * 
	 * @param cols
	 * @param data
	 */
	void fillValues(Hashtable cols, Vector[] data) {
		Enumeration keys = cols.keys();
		while (keys.hasMoreElements()) {
			UFakeHDSColumn col = (UFakeHDSColumn) keys.nextElement();
			Object val = cols.get(col);
			// A Boolean value in the column table marks the column as null; it is not parsed.
			if (val instanceof Boolean) { // null
				nullFlags.put(new Integer(col.getColIndex()), new Boolean(
						true));
				continue;
			} else { // not null, parse the value
				// createFormat runs before every parse so format reflects this column's type and
				// pattern; for other types the previous column's format is left in place.
				createFormat(col); // create the data format first
				try {
					// Array columns read from the data vectors by column index instead of from the
					// column table value.
					if (col.isArray()) {
						parseValue(col, data[col.getColIndex()]); // parse the
																	// value of
																	// the
																	// column
						continue;
					}
					if (val instanceof HDSElementNode) {
						parseValue(col, ((HDSElementNode) val).getValue()); // parse
																			// the
																			// value
																			// of
																			// the
																			// column
					} else {
						parseValue(col, ((AttValuesNode) val).getValues());
					}

				} catch (ParseException e1) {
					if (logger.isErrorEnabled())
						logger.error("XML Data Parse Error to Column "
								+ col.getColumnName() + '\n' + e1.toString(), e1);
				} catch (NumberFormatException e2) {
					if (logger.isErrorEnabled())
						logger.error("XML Data Parse Error to Column "
								+ col.getColumnName() + '\n' + e2.toString(), e2);
				}
			} // end if

		} // end while

	} // end method

	/**
	 * create the data format
	 * 
	 * @param col
	 */
	void createFormat(UFakeHDSColumn col) {
		int sqlType = col.getSqlType(); // sql type
		String format = col.getFormat(); // the data format

		// Date, time and timestamp columns use a date pattern; numeric types use a decimal
		// pattern.
		if (sqlType == Types.DATE || sqlType == Types.TIME
				|| sqlType == Types.TIMESTAMP) { // date, time, timestamp type
			this.format = new SimpleDateFormat(format);
		} else if (sqlType == Types.INTEGER || sqlType == Types.BIGINT
				|| sqlType == Types.REAL || sqlType == Types.SMALLINT
				|| sqlType == Types.FLOAT || sqlType == Types.DOUBLE
				|| sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) { // int,
																			// double,
																			// decimal
			/**
			 * other types are not supported by xml data source yet.
			 * */
			this.format = new DecimalFormat(format);
		}

	}

	/**
	 * parse the value and put the data into data cache
	 * 
	 * @param col
	 * @param data
	 * @throws ParseException
	 * @throws NumberFormatException
	 */
	void parseValue(UFakeHDSColumn col, Vector data) throws ParseException,
			NumberFormatException {
		int sqlType = col.getSqlType();
		Number num = null;
		int idx = col.getColIndex();
		/**
		 * check the data if null, just put in Hashtable. table(column, value)
		 * */
		if (data == null || data.size() == 0) {
			nullFlags.put(new Integer(idx), new Boolean(true));
			return;
		}

		/**
		 * not null, parse the value of the data, and cache it in the DataCache
		 * */
		if (col.isArray()) { // column is array
			this.arrayValues[idx] = new ArrayImpl(sqlType, format);
			this.arrayValues[idx].setValue(data);

		} else {
			// Only the first element is used for scalar columns; whitespace-only text counts as
			// null.
			Object obj = data.elementAt(0);
			// data maybe null
			if (obj == null || ((String) obj).trim().length() == 0) {
				nullFlags.put(new Integer(idx), new Boolean(true));
				return;
			}
			String srcString = (String) obj;
			String dest = srcString.trim();

			// Types not listed leave the column at its default value without marking it null.
			switch (sqlType) {
			case Types.BIT:
				booleanValues[idx] = new Boolean(dest).booleanValue();
				break;
			case Types.TINYINT:
				byteValues[idx] = Byte.parseByte(dest);
				break;
			case Types.SMALLINT:
				if (format == null) {
					num = Short.valueOf(dest);
				} else
					num = (Number) format.parseObject(dest);
				shortValues[idx] = num.shortValue();
				break;
			case Types.INTEGER:
				if (format == null) // do not use the format
					num = Integer.valueOf(dest);
				else
					num = (Number) format.parseObject(dest);
				intValues[idx] = num.intValue();
				break;
			case Types.BIGINT:
				if (format == null)
					num = Long.valueOf(dest);
				else
					num = (Number) format.parseObject(dest);
				longValues[idx] = num.longValue();
				break;
			case Types.FLOAT:
			case Types.REAL:
				if (format == null)
					num = Float.valueOf(dest);
				else
					num = (Number) format.parseObject(dest);
				floatValues[idx] = num.floatValue();
				break;
			case Types.DOUBLE:
				if (format == null)
					num = Double.valueOf(dest);
				else
					num = (Number) format.parseObject(dest);
				doubleValues[idx] = num.doubleValue();
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (format == null) // do not use the format
					bigDecimalValues[idx] = new BigDecimal(dest);
				else {
					num = (Number) format.parseObject(dest);
					// The parsed Number goes through its string form, so a Double result keeps its
					// decimal text, e.g. 1.5 gives BigDecimal 1.5.
					bigDecimalValues[idx] = new BigDecimal(num.toString());
				}
				break;
			case Types.DATE:
				java.util.Date dt;
				if (format == null) {
					// Without a column format the default SimpleDateFormat pattern of the JVM's
					// locale is used.
					dt = new SimpleDateFormat().parse(dest);
				} else {
					dt = ((SimpleDateFormat) format).parse(dest); // use the
																	// customized
																	// format
				}
				this.dateValues[idx] = new Date(dt.getTime());
				break;
			case Types.TIME:
				if (format == null) {
					dt = new SimpleDateFormat().parse(dest);
				} else {
					dt = ((SimpleDateFormat) format).parse(dest);
				}
				this.timeValues[idx] = new Time(dt.getTime());
				break;
			case Types.TIMESTAMP:
				if (format == null) {
					dt = new SimpleDateFormat().parse(dest); // use the default
																// format
				} else {
					dt = ((SimpleDateFormat) format).parse(dest); // use the
																	// customized
																	// format
				}
				this.timestampValues[idx] = new Timestamp(dt.getTime());
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				// Strings keep the untrimmed source text, unlike the other types which parse the
				// trimmed text.
				stringValues[idx] = srcString;
			}
		}

	}

	/**
	 * allocate the data cache
	 */
	void allocateArrays() {
		booleanValues = new boolean[capacity];
		byteValues = new byte[capacity];
		shortValues = new short[capacity];
		intValues = new int[capacity];
		longValues = new long[capacity];
		floatValues = new float[capacity];
		doubleValues = new double[capacity];
		bigDecimalValues = new BigDecimal[capacity];
		dateValues = new Date[capacity];
		timeValues = new Time[capacity];
		timestampValues = new Timestamp[capacity];
		stringValues = new String[capacity];
		arrayValues = new ArrayImpl[capacity];
	}

	/**
	 * clear the DataProcessor object
	 */
	public void clear() {
		booleanValues = null;
		byteValues = null;
		shortValues = null;
		intValues = null;
		longValues = null;
		floatValues = null;
		doubleValues = null;
		bigDecimalValues = null;
		dateValues = null;
		timeValues = null;
		timestampValues = null;
		stringValues = null;
		arrayValues = null;

		format = null;

	}

	/******************************************************************************
	 * data operations
	 ******************************************************************************/
	/**
	 * get the element of boolean
	 */
	public boolean getBooleanValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return false;
		else
			return booleanValues[idx];
	}

	/**
	 * get the value of byte
	 */
	public byte getByteValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return byteValues[idx];
	}

	/**
	 * get the value of short
	 */
	public short getShortValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return shortValues[idx];
	}

	/**
	 * get the value of int
	 */
	public int getIntValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return intValues[idx];
	}

	/**
	 * get the value of long
	 */
	public long getLongValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return longValues[idx];
	}

	/**
	 * get the value of float
	 */
	public float getFloatValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return floatValues[idx];
	}

	/**
	 * get the value of double
	 */
	public double getDoubleValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return 0;
		else
			return doubleValues[idx];
	}

	/**
	 * get the value of bigdecimal
	 */
	public BigDecimal getBigDecimalValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return bigDecimalValues[idx];
	}

	/**
	 * get the value of date
	 */
	public Date getDateValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return dateValues[idx];
	}

	/**
	 * get the value of time
	 */
	public Time getTimeValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return timeValues[idx];
	}

	/**
	 * get the value of timestamp
	 */
	public Timestamp getTimestampValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return timestampValues[idx];
	}

	/**
	 * get the value of string
	 */
	public String getStringValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return stringValues[idx];
	}

	/**
	 * get the array value
	 */
	public Array getArrayValue(int idx) {
		currentIndex = idx;
		if (isNull())
			return null;
		else
			return arrayValues[idx];
	}

	/**
	 * check the value is null or not
	 * 
	 * @return true: null, false: not null
	 */
	public boolean isNull() {
		return ((!nullFlags.isEmpty() && nullFlags
				.get(new Integer(currentIndex)) != null) ? ((Boolean) nullFlags
				.get(new Integer(currentIndex))).booleanValue() : false);
	}

}
