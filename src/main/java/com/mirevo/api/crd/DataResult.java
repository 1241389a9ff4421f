package com.mirevo.api.crd;

import java.sql.ResultSet;

/**
 * The rows of a cached query result.
 */
public interface DataResult {
	/** A result set over the cached rows. */
	ResultSet getResultSet();
}
