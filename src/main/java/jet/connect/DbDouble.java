package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A DOUBLE value, kept as a Java double.
 */
public class DbDouble extends DbNumber {
	public double value;

	/** A null value of a DOUBLE column, as compiled formulas make their values. */
	public DbDouble() {
		// A precision of 15 and a scale of 6.
		this(new DbColDesc(null, java.sql.Types.DOUBLE, 15, 6, 2));
	}

	public DbDouble(DbColDesc desc) {
		super(desc);
	}

	public DbDouble(DbColDesc desc, double value) {
		super(desc);
		set(value);
	}

	/** a DOUBLE value, as compiled formulas make the values of their arrays */
	public DbDouble(double value) {
		this();
		set(value);
	}

	public double get() {
		return value;
	}

	public void set(double value) {
		this.value = value;
		bNull = false;
	}

	public void set(DbValue v) {
		if (v instanceof DbDouble)
			value = ((DbDouble) v).value;
		else if (!v.bNull)
			value = ((DbNumber) v).doubleValue();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getDouble(col);
		bNull = rs.wasNull();
	}

	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Double.parseDouble(s.trim()));
	}

	public Object getObject() {
		// bigDecimalValue reads this Double's text, so 0.1 becomes exactly 0.1. NaN and infinity
		// have no such decimal text and give a NumberFormatException there.
		return bNull ? null : new Double(value);
	}

	public int intValue() {
		// The cast drops the fraction toward zero and saturates, so -2.7 gives -2, 1e10 gives
		// 2147483647 and NaN gives 0.
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}
}
