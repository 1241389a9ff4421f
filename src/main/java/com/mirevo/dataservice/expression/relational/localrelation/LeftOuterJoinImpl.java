package com.mirevo.dataservice.expression.relational.localrelation;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * The rows of a theta join, and each row of the first relation that matched none with empty values for the second.
 */
public class LeftOuterJoinImpl extends AJoinOperator {

	public LeftOuterJoinImpl(IOperatorInformation info) {
		super(info);
	}

	/**
	 * Rows of the first relation are kept whether or not they match.
	 */
	public int operatorType() {
		return OperatorTypes.LEFT_OUTER_JOIN;
	}

	public String getOperationString() {
		// Written between the two operands in the expression text.
		return "LEFT OUTER JOIN";
	}
}
