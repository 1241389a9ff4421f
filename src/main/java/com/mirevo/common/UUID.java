package com.mirevo.common;

/** Random unique ids (type 4 UUIDs). */
public class UUID {
	/** @return a new random id; its text is 36 chars of hex digits and dashes */
	public static java.util.UUID randomUUID() {
		// 122 of the 128 bits are random; the other 6 mark the version and variant.
		return java.util.UUID.randomUUID();
	}
}
