/*
 * Holds an operator and its two unchecked operands at indexes 0 and 1 of the shared operand array,
 * each read and replaced on its own.
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;

/**
 * An unchecked operator on two operands; a binary tuple expression (0x41000) that is unchecked.
 */
public class UnCheckedBinaryExpressionImpl extends AUnCheckedExpression implements IUnCheckedBinaryExpression {

	public UnCheckedBinaryExpressionImpl(IOperator operator, IUnCheckedExpression exp1, IUnCheckedExpression exp2) {
		// 0x400000 | 0x41000 gives 0x441000.
		super(0x441000, operator, new IUnCheckedExpression[] { exp1, exp2 });
	}

	public IUnCheckedExpression getExpression1() {
		return operands[0];
	}

	public IUnCheckedExpression getExpression2() {
		return operands[1];
	}

	/**
	 * Goes through set, which casts, so an expression that is not an IUnCheckedExpression fails
	 * with ClassCastException.
	 */
	public void setExpression1(IExpression exp) {
		set(0, exp);
	}

	public void setExpression2(IExpression exp) {
		set(1, exp);
	}
}
