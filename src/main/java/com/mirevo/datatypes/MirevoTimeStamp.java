package com.mirevo.datatypes;

/**
 * A timestamp value of the data service that is also a java.sql.Timestamp.
 */
public class MirevoTimeStamp extends java.sql.Timestamp implements com.mirevo.api.datatypes.Timestamp {
	public MirevoTimeStamp(long time) {
		super(time);
	}

	/** A java.sql.Timestamp is compared to the nanosecond, any other timestamp to the millisecond. */
	public int compareTo(com.mirevo.api.datatypes.Timestamp other) {
		// A java.sql.Timestamp holds nanoseconds beyond getTime(), so it is compared with them.
		// Other types fall back to getTime() milliseconds.
		if (other instanceof java.sql.Timestamp)
			return super.compareTo((java.sql.Timestamp) other);
		long t = other.getTime();
		return getTime() < t ? -1 : (getTime() == t ? 0 : 1);
	}
}
