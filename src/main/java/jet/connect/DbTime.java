package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A TIME value.
 */
public class DbTime extends DbDateTime {
	/** A null value of the plain TIME column, as compiled formulas make their values. */
	public DbTime() {
		this(TIME_DESC);
	}

	public DbTime(DbColDesc desc) {
		super(desc);
	}

	/** The time as a value of the plain TIME column. */
	public DbTime(java.sql.Time time) {
		super(TIME_DESC);
		set(time);
	}

	public java.sql.Time getTime() {
		// A new Time on each call, so a caller changing it does not change this value.
		return new java.sql.Time(value);
	}

	/** compiled formulas assign times so */
	public void setTime(java.sql.Time time) {
		set(time);
	}

	public void set(ResultSet rs, int col) throws SQLException {
		java.sql.Time t = rs.getTime(col);
		// The returned null is checked as well as wasNull; on null the old millis stay behind the
		// flag.
		bNull = rs.wasNull() || t == null;
		if (!bNull)
			value = t.getTime();
	}

	/** Text in the JDBC form hh:mm:ss. */
	public void setValue(String s) {
		// Other text throws IllegalArgumentException from Time.valueOf.
		if (s == null || s.trim().length() == 0)
			bNull = true;
		else
			set(java.sql.Time.valueOf(s.trim()).getTime());
	}

	public Object getObject() {
		return bNull ? null : getTime();
	}
}
