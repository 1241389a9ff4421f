/*
 * Holds an operator and one unchecked operand, which the base class renders after the operator, as
 * in "not x".
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;

/**
 * An unchecked operator on one operand (not); a single condition (0x121002) that is unchecked.
 */
public class UnCheckedSingleExpressionImpl extends AUnCheckedExpression implements IUnCheckedSingleExpression {

	public UnCheckedSingleExpressionImpl(IOperator operator, IUnCheckedExpression exp) {
		// 0x400000 | 0x121002 gives 0x521002.
		super(0x521002, operator, new IUnCheckedExpression[] { exp });
	}

	public IUnCheckedExpression getExpression() {
		return operands[0];
	}

	/**
	 * Replaces the one operand through set, which casts, so a non-IUnCheckedExpression fails with
	 * ClassCastException.
	 */
	public void setExpression(IExpression exp) {
		set(0, exp);
	}
}
