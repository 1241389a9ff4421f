package jet.connect;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A NUMERIC or DECIMAL value, kept as a BigDecimal.
 */
public class DbDecimal extends DbNumber {
	public BigDecimal value;

	/** A null value of a DECIMAL column, as compiled formulas make their values. */
	public DbDecimal() {
		// A precision of 38 and a scale of 2.
		this(new DbColDesc(null, java.sql.Types.DECIMAL, 38, 2, 2));
	}

	public DbDecimal(DbColDesc desc) {
		super(desc);
	}

	public DbDecimal(DbColDesc desc, BigDecimal value) {
		super(desc);
		set(value);
	}

	/** a DECIMAL value, as compiled formulas make the values of their arrays */
	public DbDecimal(BigDecimal value) {
		this();
		set(value);
	}

	public BigDecimal get() {
		return value;
	}

	public void set(BigDecimal value) {
		this.value = value;
		bNull = value == null;
	}

	/**
	 * A null source copies only the flag and leaves value as it was. Any other source must be a
	 * DbNumber.
	 */
	public void set(DbValue v) {
		if (v instanceof DbDecimal)
			value = ((DbDecimal) v).value;
		else if (!v.bNull)
			value = ((DbNumber) v).bigDecimalValue();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getBigDecimal(col);
		// A driver may give null without wasNull reporting it, so both are checked.
		bNull = rs.wasNull() || value == null;
	}

	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(new BigDecimal(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : value;
	}

	public BigDecimal bigDecimalValue() {
		// The value itself, with no trip through text as in the DbNumber default.
		return value;
	}

	public int intValue() {
		// The fraction is dropped, then only the low 32 bits are kept, so 2147483648.5 gives
		// -2147483648.
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}
}
