package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A BIGINT value, kept as a Java long.
 */
public class DbBigInt extends DbNumber {
	public long value;

	/** A null value of a BIGINT column, as compiled formulas make their values. */
	public DbBigInt() {
		this(new DbColDesc(null, java.sql.Types.BIGINT, 19, 0, 2));
	}

	public DbBigInt(DbColDesc desc) {
		super(desc);
	}

	public DbBigInt(DbColDesc desc, long value) {
		super(desc);
		set(value);
	}

	/** a BIGINT value, as compiled formulas make the values of their arrays */
	public DbBigInt(long value) {
		this();
		set(value);
	}

	public long get() {
		return value;
	}

	public void set(long value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * A null source copies only the null flag and leaves value as it was. Any other source must be
	 * a DbNumber, or the cast fails.
	 */
	public void set(DbValue v) {
		if (v instanceof DbBigInt)
			value = ((DbBigInt) v).value;
		else if (!v.bNull)
			value = ((DbNumber) v).longValue();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		// getLong gives 0 for SQL NULL, so wasNull has to be asked right after it to tell a real 0
		// from a null.
		value = rs.getLong(col);
		bNull = rs.wasNull();
	}

	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Long.parseLong(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : new Long(value);
	}

	/**
	 * Narrowing keeps only the low 32 bits, so 4294967297 gives 1.
	 */
	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}
}
