/*
 * Tags the one-operand expression with the CONDITION code, so its text puts the operator after the
 * operand, as in x is null.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;

/**
 * A value tested with is null or is not null.
 */
public class SingleConditionExpressionImpl extends SingleExpressionImpl implements ISingleConditionExpression {

	public SingleConditionExpressionImpl(ISingleConditionOperator operator, IExpression expression) {
		super(CONDITION, operator, expression);
	}
}
