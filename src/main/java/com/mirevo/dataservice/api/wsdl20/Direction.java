package com.mirevo.dataservice.api.wsdl20;

/**
 * The direction of a message reference: in (to the service) or out (from it).
 */
public final class Direction {
	public static final Direction IN = new Direction("in");
	public static final Direction OUT = new Direction("out");

	private final String value;

	/**
	 * The constructor is private, so IN and OUT are the only instances and can be compared with
	 * ==.
	 */
	private Direction(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
