package com.mirevo.api.datatypes;

/**
 * A date value of the data service, as milliseconds since 1970-01-01 00:00 GMT.
 */
public interface Date {
	long getTime();
}
