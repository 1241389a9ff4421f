package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;

/**
 * not, on a condition or on a variable holding a boolean.
 */
public class SingleLogicExpressionImpl extends SingleExpressionImpl implements ISingleLogicExpression {

	public SingleLogicExpressionImpl(ISingleLogicOperator operator, IExpression expression) {
		// LOGIC writes the operator before the operand.
		super(LOGIC, operator, expression);
	}
}
