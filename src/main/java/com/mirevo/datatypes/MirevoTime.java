package com.mirevo.datatypes;

/**
 * A time value of the data service that is also a java.sql.Time.
 */
public class MirevoTime extends java.sql.Time implements com.mirevo.api.datatypes.Time {
	public MirevoTime(long time) {
		super(time);
	}
}
