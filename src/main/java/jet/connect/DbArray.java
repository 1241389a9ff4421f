package jet.connect;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An array column's value. The column descriptor's SQL type names the element type, and the
 * elements are kept in a Java array of the matching kind: boolean[] for BIT, byte[], short[],
 * int[], long[] for the integer types, float[], double[], BigDecimal[] for NUMERIC/DECIMAL,
 * String[] for text, and long[] milliseconds for DATE, TIME and TIMESTAMP (with the
 * nanoseconds of timestamps apart).
 */
public class DbArray extends DbValue {
	private Object value;
	private int size;
	private int[] nanos;

	public DbArray(DbColDesc desc) {
		super(desc);
	}

	public Object getValue() {
		return value;
	}

	/** Keeps the first size elements of the array; a null array makes the value null. */
	public void setValue(Object value, int size) {
		this.value = value;
		this.size = value == null ? 0 : size;
		bNull = value == null;
	}

	public int size() {
		return size;
	}

	public int[] getNanos() {
		return nanos;
	}

	public void setNanos(int[] nanos) {
		this.nanos = nanos;
	}

	public void set(DbValue v) {
		if (v instanceof DbArray) {
			DbArray a = (DbArray) v;
			value = a.value;
			size = a.size;
			nanos = a.nanos;
		}
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		java.sql.Array a = rs.getArray(col);
		if (rs.wasNull() || a == null) {
			setValue(null, 0);
			return;
		}
		Object o = a.getArray();
		int n = Array.getLength(o);
		setValue(toElements(o, n), n);
	}

	/** Copies a driver's object array into the array kind of the element type. */
	private Object toElements(Object o, int n) {
		Object arr = newArray(n);
		nanos = null;
		if (!(o instanceof Object[]) || arr.getClass() == o.getClass())
			return o;
		Class c = arr.getClass().getComponentType();
		int[] ns = null;
		for (int i = 0; i < n; i++) {
			Object e = Array.get(o, i);
			if (e instanceof java.sql.Timestamp) {
				if (ns == null)
					ns = new int[n];
				ns[i] = ((java.sql.Timestamp) e).getNanos();
			}
			if (e instanceof java.util.Date)
				e = new Long(((java.util.Date) e).getTime());
			if (e instanceof Number && c.isPrimitive()) {
				Number x = (Number) e;
				if (c == byte.class)
					e = new Byte(x.byteValue());
				else if (c == short.class)
					e = new Short(x.shortValue());
				else if (c == int.class)
					e = new Integer(x.intValue());
				else if (c == long.class)
					e = new Long(x.longValue());
				else if (c == float.class)
					e = new Float(x.floatValue());
				else if (c == double.class)
					e = new Double(x.doubleValue());
			} else if (c == String.class && e != null)
				e = e.toString();
			if (e != null)
				Array.set(arr, i, e);
		}
		nanos = ns;
		return arr;
	}

	/** Text of elements separated by commas, parsed as the element type. */
	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			setValue(null, 0);
			return;
		}
		String[] items = s.split(",");
		DbColDesc elem = new DbColDesc(desc);
		elem.setArray(false);
		Object arr = newArray(items.length);
		for (int i = 0; i < items.length; i++) {
			DbValue v = DbValue.makeDbValue(elem);
			v.setValue(items[i].trim());
			Object o = v.getObject();
			if (o instanceof java.util.Date)
				o = new Long(((java.util.Date) o).getTime());
			if (o != null)
				Array.set(arr, i, o);
		}
		setValue(arr, items.length);
	}

	private Object newArray(int n) {
		switch (desc.sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return new boolean[n];
		case Types.TINYINT:
			return new byte[n];
		case Types.SMALLINT:
			return new short[n];
		case Types.INTEGER:
			return new int[n];
		case Types.BIGINT:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return new long[n];
		case Types.FLOAT:
		case Types.REAL:
			return new float[n];
		case Types.DOUBLE:
			return new double[n];
		case Types.NUMERIC:
		case Types.DECIMAL:
			return new java.math.BigDecimal[n];
		default:
			return new String[n];
		}
	}

	public Object getObject() {
		return bNull ? null : value;
	}

	/** Arrays order by their elements' text, element by element. */
	protected int compareValue(DbValue v) {
		return toString().compareTo(v.toString());
	}

	public boolean equals(Object o) {
		return o instanceof DbArray && super.equals(o);
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/** The elements separated by commas, "" when the value is null. */
	public String toString() {
		if (bNull || value == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(String.valueOf(Array.get(value, i)));
		}
		return sb.toString();
	}
}
