/*
 * Holds an operator and any number of unchecked operands, which the base class renders joined by
 * the operator.
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;

/**
 * An unchecked operator on several operands (and, or); a multi tuple expression (0x201000) that
 * is unchecked.
 */
public class UnCheckedMultiExpressionImpl extends AUnCheckedExpression implements IUnCheckedMultiExpression {

	public UnCheckedMultiExpressionImpl(IOperator operator, IUnCheckedExpression[] exps) {
		// 0x400000 | 0x201000 gives 0x601000. The array is stored as passed, not copied.
		super(0x601000, operator, exps);
	}

	public IUnCheckedExpression[] getExpressions() {
		// Returns the stored array itself, so writes into it change this expression.
		return operands;
	}

	public void setExpressions(IExpression[] exps) {
		// Builds a new array and casts each element, so a non-IUnCheckedExpression element throws
		// ClassCastException.
		operands = new IUnCheckedExpression[exps.length];
		for (int i = 0; i < exps.length; i++)
			operands[i] = (IUnCheckedExpression) exps[i];
	}
}
