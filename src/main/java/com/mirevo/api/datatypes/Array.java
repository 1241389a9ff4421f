package com.mirevo.api.datatypes;

import jet.dataengine.api.DSException;

/**
 * An array value of the data service: the SQL type of its elements and the Java array holding
 * them (int[], String[], Blob[] ... by element type).
 */
public interface Array {
	/**
	 * A Types constant; it decides which Java array type getArray returns.
	 */
	int getBaseType() throws DSException;

	Object getArray() throws DSException;
}
