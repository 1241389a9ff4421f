package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A TIMESTAMP value: the milliseconds of DbDateTime plus the nanoseconds of the second.
 */
public class DbTimestamp extends DbDateTime {
	private int nanos;

	/** A null value of a TIMESTAMP column, as compiled formulas make their values. */
	public DbTimestamp() {
		// Each such value gets its own descriptor, unlike the shared TIME_DESC of DbTime.
		this(new DbColDesc(null, java.sql.Types.TIMESTAMP, 23, 0, 2));
	}

	public DbTimestamp(DbColDesc desc) {
		super(desc);
	}

	/** a TIMESTAMP value, as compiled formulas make the values of their arrays */
	public DbTimestamp(Timestamp ts) {
		// A null timestamp leaves the value null, as this() made it.
		this();
		set(ts);
	}

	public void set(long value) {
		super.set(value);
		// Nanos come from the millisecond part, kept non-negative before the epoch: 1500 and -1500
		// both give 500,000,000, since -1500 ms is half a second past second -2.
		nanos = (int) (((value % 1000) + 1000) % 1000) * 1000000;
	}

	public void set(Timestamp ts) {
		// Null sets only the flag; the old millis and nanos stay.
		if (ts == null) {
			bNull = true;
			return;
		}
		// super.set does not derive nanos, so the full fraction below a millisecond (e.g.
		// 123456789) is kept from getNanos.
		super.set(ts.getTime());
		nanos = ts.getNanos();
	}

	public int getNanos() {
		return nanos;
	}

	public void setNanos(int nanos) {
		this.nanos = nanos;
	}

	public void set(DbValue v) {
		// For another kind the nanos are left as they were.
		super.set(v);
		if (v instanceof DbTimestamp)
			nanos = ((DbTimestamp) v).nanos;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		Timestamp ts = rs.getTimestamp(col);
		if (rs.wasNull() || ts == null)
			bNull = true;
		else
			set(ts);
	}

	/** Text in the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. */
	public void setValue(String s) {
		if (s == null || s.trim().length() == 0)
			bNull = true;
		else
			set(Timestamp.valueOf(s.trim()));
	}

	/** @return the value with its nanoseconds; compiled formulas read timestamps so */
	public Timestamp getTimestamp() {
		return (Timestamp) toUtilDate();
	}

	/** compiled formulas assign timestamps so */
	public void setTimestamp(Timestamp ts) {
		set(ts);
	}

	public java.util.Date toUtilDate() {
		Timestamp ts = new Timestamp(value);
		// Timestamp(long) keeps only millisecond nanos; setNanos restores the full fraction.
		ts.setNanos(nanos);
		return ts;
	}

	protected int compareValue(DbValue v) {
		int c = super.compareValue(v);
		if (c == 0 && v instanceof DbTimestamp)
			c = nanos - ((DbTimestamp) v).nanos;
		return c;
	}
}
