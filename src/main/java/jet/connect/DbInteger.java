/*
 * Holds an INTEGER cell as an int next to the inherited null flag bNull; every setter stores the
 * value and updates bNull together.
 */
package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A INTEGER value, kept as a Java int.
 */
public class DbInteger extends DbNumber {
	public int value;

	public DbInteger(DbColDesc desc) {
		super(desc);
	}

	public DbInteger(DbColDesc desc, int value) {
		super(desc);
		set(value);
	}

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * A null source only copies its null flag and leaves value as it was; any other non-integer
	 * source is read through intValue, so a DbDouble of 2.9 becomes 2.
	 */
	public void set(DbValue v) {
		if (v instanceof DbInteger)
			value = ((DbInteger) v).value;
		else if (!v.bNull)
			value = ((DbNumber) v).intValue();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		// getInt gives 0 for SQL NULL, so wasNull, read right after, decides the flag.
		value = rs.getInt(col);
		bNull = rs.wasNull();
	}

	public void setValue(String s) {
		// Blank text makes the cell null; otherwise " 42 " parses to 42, while "4.2" throws
		// NumberFormatException.
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Integer.parseInt(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : new Integer(value);
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}
}
