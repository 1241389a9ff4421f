package com.mirevo.datatypes;

/**
 * A timestamp value of the data service that is also a java.sql.Timestamp.
 */
public class MirevoTimeStamp extends java.sql.Timestamp implements com.mirevo.api.datatypes.Timestamp {
	public MirevoTimeStamp(long time) {
		super(time);
	}
}
