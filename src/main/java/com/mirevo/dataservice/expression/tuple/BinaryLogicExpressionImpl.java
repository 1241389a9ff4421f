package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;

/**
 * Two conditions joined by and or or; an operand may also be a variable holding a boolean.
 */
public class BinaryLogicExpressionImpl extends ABinaryExpression implements IBinaryLogicExpression {

	/** A binary (0x40000), boolean (0x100000) tuple (0x1000) logic (0x1) expression. */
	private static final int TYPE = 0x141001;

	/**
	 * Unlike a comparison, this does not check for a missing operator or operand.
	 */
	public BinaryLogicExpressionImpl(IBinaryLogicOperator operator, IExpression expression1, IExpression expression2) {
		super(operator, expression1, expression2);
	}

	public int expressionType() {
		return TYPE;
	}

	public IExpression[] getExpressions() {
		// A new array on each call, so changing it does not change the operands; use
		// setExpression1 and setExpression2 for that.
		return new IExpression[] { getExpression1(), getExpression2() };
	}
}
