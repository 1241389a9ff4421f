package com.mirevo.dataservice.expression.relational.localrelation;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * The rows of a theta join, and the unmatched rows of both relations with empty values for the other.
 */
public class FullOuterJoinImpl extends AJoinOperator {

	public FullOuterJoinImpl(IOperatorInformation info) {
		super(info);
	}

	public int operatorType() {
		return OperatorTypes.FULL_OUTER_JOIN;
	}

	public String getOperationString() {
		// Written between the two operands in the expression text.
		return "FULL OUTER JOIN";
	}
}
