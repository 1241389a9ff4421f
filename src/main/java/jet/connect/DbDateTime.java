package jet.connect;

import java.text.SimpleDateFormat;

/**
 * A DATE, TIME or TIMESTAMP value, kept as milliseconds since 1970-01-01 00:00 GMT. The three
 * kinds share this value, so copying it between them keeps the instant.
 */
public abstract class DbDateTime extends DbValue {
	public long value;

	protected DbDateTime(DbColDesc desc) {
		super(desc);
	}

	public long get() {
		return value;
	}

	public void set(long value) {
		this.value = value;
		bNull = false;
	}

	public void set(java.util.Date date) {
		if (date == null)
			bNull = true;
		else
			set(date.getTime());
	}

	/**
	 * A number is taken as milliseconds. Other kinds keep the old value. A null source only sets
	 * the flag.
	 */
	public void set(DbValue v) {
		if (v instanceof DbDateTime)
			value = ((DbDateTime) v).value;
		else if (v instanceof DbNumber && !v.bNull)
			value = ((DbNumber) v).longValue();
		bNull = v.bNull;
	}

	public java.util.Date toUtilDate() {
		return new java.util.Date(value);
	}

	/** The value in the given SimpleDateFormat pattern, "" when it is null. */
	public String toFormatString(String pattern) {
		if (bNull)
			return "";
		// A new formatter on each call, working in the default time zone and locale.
		return new SimpleDateFormat(pattern).format(toUtilDate());
	}

	public Object getObject() {
		return bNull ? null : toUtilDate();
	}

	protected int compareValue(DbValue v) {
		long other = ((DbDateTime) v).value;
		// Compared and not subtracted, because the long difference could overflow or lose its sign
		// when cast to int.
		return value < other ? -1 : (value == other ? 0 : 1);
	}

	public int hashCode() {
		// Folds the high half into the low half, as Long.hashCode does.
		return bNull ? 0 : (int) (value ^ (value >>> 32));
	}
}
