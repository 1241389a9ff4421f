package com.mirevo.dataservice.relational.swap;

/**
 * Is told when a pool has received all its rows.
 */
public interface RowDataPoolListener {

	/**
	 * Called once per pool, while the pool holds its listener lock.
	 */
	void fetchDataCompleted();
}
