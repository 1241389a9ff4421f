package com.mirevo.datatypes;

/**
 * A time value of the data service that is also a java.sql.Time.
 */
public class MirevoTime extends java.sql.Time implements com.mirevo.api.datatypes.Time {
	public MirevoTime(long time) {
		super(time);
	}

	/**
	 * Compares by milliseconds. Comparing instead of subtracting keeps large differences from
	 * overflowing the int.
	 */
	public int compareTo(com.mirevo.api.datatypes.Time other) {
		long t = other.getTime();
		return getTime() < t ? -1 : (getTime() == t ? 0 : 1);
	}
}
