package com.mirevo.api.datatypes;

import jet.dataengine.api.DSException;

/**
 * A binary large object of the data service. Positions start at 1.
 */
public interface Blob {
	long length() throws DSException;

	/**
	 * Reads up to length bytes starting at pos; pos 1 is the first byte.
	 */
	byte[] getBytes(long pos, int length) throws DSException;
}
