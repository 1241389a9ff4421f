package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A BIT (boolean) value. false orders before true.
 */
public class DbBit extends DbValue {
	/**
	 * Every value made with DbBit(boolean) shares this one descriptor, so changing it changes all
	 * of them.
	 */
	static final DbColDesc BIT_DESC = new DbColDesc(null, java.sql.Types.BIT, 1, 0, 2);

	public boolean value;

	/** A null value of a BIT column, as compiled formulas make their values. */
	public DbBit() {
		this(new DbColDesc(null, java.sql.Types.BIT, 1, 0, 2));
	}

	public DbBit(DbColDesc desc) {
		super(desc);
	}

	public DbBit(DbColDesc desc, boolean value) {
		super(desc);
		set(value);
	}

	/** A value of a plain BIT column. */
	public DbBit(boolean value) {
		this(BIT_DESC, value);
	}

	public boolean get() {
		return value;
	}

	public void set(boolean value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * A number is true when it is nonzero, so 0.5 is true. Text is true only for "true", which
	 * makes the text "1" false here although setValue takes it as true.
	 */
	public void set(DbValue v) {
		if (v instanceof DbBit)
			value = ((DbBit) v).value;
		else if (v instanceof DbNumber)
			value = ((DbNumber) v).doubleValue() != 0;
		else if (!v.bNull)
			value = "true".equalsIgnoreCase(v.toString().trim());
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getBoolean(col);
		bNull = rs.wasNull();
	}

	/** "true" or "1" (any case) is true; other text is false. */
	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		s = s.trim();
		set("true".equalsIgnoreCase(s) || "1".equals(s));
	}

	public Object getObject() {
		return bNull ? null : Boolean.valueOf(value);
	}

	protected int compareValue(DbValue v) {
		boolean other = ((DbBit) v).value;
		// false against true gives -1, and true against false gives 1.
		return value == other ? 0 : (value ? 1 : -1);
	}
}
