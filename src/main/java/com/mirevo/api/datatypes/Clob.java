package com.mirevo.api.datatypes;

import jet.dataengine.api.DSException;

/**
 * A character large object of the data service. Positions start at 1.
 */
public interface Clob {
	long length() throws DSException;

	/**
	 * Reads up to length chars starting at pos; pos 1 is the first char.
	 */
	String getSubString(long pos, int length) throws DSException;
}
