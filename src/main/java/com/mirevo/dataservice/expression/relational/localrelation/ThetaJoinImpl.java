package com.mirevo.dataservice.expression.relational.localrelation;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An inner join: the pairs of rows of the two relations that meet the join condition.
 */
public class ThetaJoinImpl extends AJoinOperator {

	public ThetaJoinImpl(IOperatorInformation info) {
		super(info);
	}

	public int operatorType() {
		// Unmatched rows of either relation are dropped.
		return OperatorTypes.THETA_JOIN;
	}

	public String getOperationString() {
		return "THETA JOIN";
	}
}
