package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A DATE value.
 */
public class DbDate extends DbDateTime {
	/** A null value of the plain DATE column, as compiled formulas make their values. */
	public DbDate() {
		this(DATE_DESC);
	}

	public DbDate(DbColDesc desc) {
		super(desc);
	}

	/** The date as a value of the plain DATE column. */
	public DbDate(java.sql.Date date) {
		// Every value made this way shares DATE_DESC.
		super(DATE_DESC);
		set(date);
	}

	public java.sql.Date getDate() {
		// A new Date on each call, so changing it leaves this value as it was.
		return new java.sql.Date(value);
	}

	/** compiled formulas assign dates so */
	public void setDate(java.sql.Date date) {
		set(date);
	}

	public void set(ResultSet rs, int col) throws SQLException {
		java.sql.Date d = rs.getDate(col);
		// On null only the flag changes, and value keeps its old content.
		bNull = rs.wasNull() || d == null;
		if (!bNull)
			value = d.getTime();
	}

	/** Text in the JDBC form yyyy-mm-dd. */
	public void setValue(String s) {
		// Date.valueOf throws IllegalArgumentException on any other form, such as slashes in place
		// of dashes.
		if (s == null || s.trim().length() == 0)
			bNull = true;
		else
			set(java.sql.Date.valueOf(s.trim()).getTime());
	}

	public Object getObject() {
		return bNull ? null : getDate();
	}
}
