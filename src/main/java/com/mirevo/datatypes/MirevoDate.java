package com.mirevo.datatypes;

/**
 * A date value of the data service that is also a java.sql.Date.
 */
public class MirevoDate extends java.sql.Date implements com.mirevo.api.datatypes.Date {
	public MirevoDate(long time) {
		super(time);
	}

	/**
	 * Compares by milliseconds. Comparing instead of subtracting keeps large differences from
	 * overflowing the int.
	 */
	public int compareTo(com.mirevo.api.datatypes.Date other) {
		long t = other.getTime();
		return getTime() < t ? -1 : (getTime() == t ? 0 : 1);
	}
}
