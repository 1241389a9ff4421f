package com.mirevo.datatypes;

/**
 * A date value of the data service that is also a java.sql.Date.
 */
public class MirevoDate extends java.sql.Date implements com.mirevo.api.datatypes.Date {
	public MirevoDate(long time) {
		super(time);
	}
}
