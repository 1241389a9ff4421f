package com.mirevo.dataservice.expression.relational.localrelation;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * The rows of a theta join, and each row of the second relation that matched none with empty values for the first.
 */
public class RightOuterJoinImpl extends AJoinOperator {

	public RightOuterJoinImpl(IOperatorInformation info) {
		super(info);
	}

	/**
	 * Rows of the second relation are kept whether or not they match.
	 */
	public int operatorType() {
		return OperatorTypes.RIGHT_OUTER_JOIN;
	}

	public String getOperationString() {
		// Written between the two operands in the expression text.
		return "RIGHT OUTER JOIN";
	}
}
