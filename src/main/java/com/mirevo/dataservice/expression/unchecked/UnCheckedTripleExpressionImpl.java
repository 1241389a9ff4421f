/*
 * Holds an operator and three unchecked operands at indexes 0, 1 and 2 of the shared operand
 * array, each read and replaced on its own.
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;

/**
 * An unchecked operator on three operands (between); a triple tuple expression (0x81000) that is
 * unchecked.
 */
public class UnCheckedTripleExpressionImpl extends AUnCheckedExpression implements IUnCheckedTripleExpression {

	public UnCheckedTripleExpressionImpl(IOperator operator, IUnCheckedExpression exp1, IUnCheckedExpression exp2,
			IUnCheckedExpression exp3) {
		// 0x400000 | 0x81000 gives 0x481000. The three operands keep the order in which they are
		// passed.
		super(0x481000, operator, new IUnCheckedExpression[] { exp1, exp2, exp3 });
	}

	public IUnCheckedExpression getExpression1() {
		return operands[0];
	}

	public IUnCheckedExpression getExpression2() {
		return operands[1];
	}

	public IUnCheckedExpression getExpression3() {
		return operands[2];
	}

	/**
	 * Each setter goes through set, which casts, so only IUnCheckedExpression values are accepted
	 * and others throw ClassCastException.
	 */
	public void setExpression1(IExpression exp) {
		set(0, exp);
	}

	public void setExpression2(IExpression exp) {
		set(1, exp);
	}

	public void setExpression3(IExpression exp) {
		set(2, exp);
	}
}
