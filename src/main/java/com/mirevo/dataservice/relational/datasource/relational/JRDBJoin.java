package com.mirevo.dataservice.relational.datasource.relational;

/**
 * A join of two tables of a relational database: the join condition (kept unchecked as it was
 * written) and whether it is an outer join and written in SQL-92 form.
 */
public interface JRDBJoin {
	/** The join condition, an unchecked expression. */
	Object getJoinExp();

	/**
	 * The two outer sides are separate flags, each asked on its own.
	 */
	boolean isLeftOuter();

	boolean isRightOuter();

	boolean isSQL92();
}
