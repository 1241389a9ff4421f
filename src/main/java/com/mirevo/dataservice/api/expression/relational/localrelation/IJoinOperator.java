package com.mirevo.dataservice.api.expression.relational.localrelation;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

import jet.dataengine.api.expression.IOperatorInformation;

/**
 * A join of two relations done locally (theta, left, right or full outer join), with the
 * information holding its join condition.
 */
public interface IJoinOperator extends IBinaryRelationOperator {
	/**
	 * The information the join runs with, holding its join condition.
	 */
	IOperatorInformation getOperatorInformation();
}
