/*
 * Holds a REAL or FLOAT cell as a float next to the inherited null flag; doubleValue widens it, so
 * 0.1f reads as 0.10000000149011612.
 */
package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A REAL/FLOAT value, kept as a Java float.
 */
public class DbReal extends DbNumber {
	public float value;

	public DbReal(DbColDesc desc) {
		super(desc);
	}

	public DbReal(DbColDesc desc, float value) {
		super(desc);
		set(value);
	}

	public float get() {
		return value;
	}

	public void set(float value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * A source of another numeric kind is narrowed from its double, so values past float range
	 * become infinity and digits beyond about seven are lost.
	 */
	public void set(DbValue v) {
		if (v instanceof DbReal)
			value = ((DbReal) v).value;
		else if (!v.bNull)
			value = (float) ((DbNumber) v).doubleValue();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		// getFloat gives 0 for SQL NULL, so wasNull decides the flag.
		value = rs.getFloat(col);
		bNull = rs.wasNull();
	}

	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Float.parseFloat(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : new Float(value);
	}

	/**
	 * The cast truncates toward zero: -1.7f gives -1.
	 */
	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}
}
