package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;

/**
 * A comparison of two values, such as a == 1 or name like "A%", or a value in a list.
 */
public class BinaryConditionExpressionImpl extends ABinaryExpression implements IBinaryConditionExpression {

	/** A binary (0x40000), boolean (0x100000) tuple (0x1000) condition (0x2) expression. */
	private static final int TYPE = 0x141002;

	public BinaryConditionExpressionImpl(IBinaryConditionOperator operator, IExpression expression1,
			IExpression expression2) throws ConditionException {
		// Java needs super() first, so the check comes after it. A missing operator is named
		// before a missing operand.
		super(operator, expression1, expression2);
		// a comparison needs its operator and both operands
		if (operator == null || expression1 == null || expression2 == null)
			throw new ConditionException(8500, new Object[] { operator == null ? "operator" : "operand" });
	}

	public int expressionType() {
		return TYPE;
	}
}
