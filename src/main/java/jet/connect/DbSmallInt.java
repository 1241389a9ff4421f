/*
 * Holds a SMALLINT column value as a short, filled from result sets, text or other values; bNull
 * marks SQL NULL.
 */
package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A SMALLINT value, kept as a Java short.
 */
public class DbSmallInt extends DbNumber {
	public short value;

	public DbSmallInt(DbColDesc desc) {
		super(desc);
	}

	public DbSmallInt(DbColDesc desc, short value) {
		super(desc);
		set(value);
	}

	public short get() {
		return value;
	}

	public void set(short value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * Another number kind is narrowed by a cast, so an int 70000 becomes 4464; a null source keeps
	 * the old short but copies its null flag.
	 */
	public void set(DbValue v) {
		if (v instanceof DbSmallInt)
			value = ((DbSmallInt) v).value;
		else if (!v.bNull)
			value = (short) ((DbNumber) v).intValue();
		bNull = v.bNull;
	}

	/**
	 * wasNull is read after getShort because getShort gives 0 for a NULL column.
	 */
	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getShort(col);
		bNull = rs.wasNull();
	}

	/**
	 * Text outside the short range, such as "40000", makes parseShort throw.
	 */
	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Short.parseShort(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : new Short(value);
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}

	public short shortValue() {
		return value;
	}
}
