package com.mirevo.api.datatypes;

/**
 * A time value of the data service, as milliseconds since 1970-01-01 00:00 GMT.
 */
public interface Time {
	/**
	 * Negative for times before 1970; the scale of java.util.Date.getTime.
	 */
	long getTime();

	/** Orders by time: negative, zero or positive as this is before, at or after the other. */
	int compareTo(Time other);
}
