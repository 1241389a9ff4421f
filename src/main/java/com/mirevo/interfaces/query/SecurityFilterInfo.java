package com.mirevo.interfaces.query;

/**
 * One record filter of the record-level security: a column compared with a value by an operator,
 * and/or a where clause.
 */
public interface SecurityFilterInfo {
	String getColumn();

	String getOperator();

	String getValue();

	String getWhereClause();

	/**
	 * This is the only setter. Column, operator and value are read-only through this interface.
	 */
	void setWhereClause(String whereClause);
}
