/*
 * Tests one value against two bounds, as in x between lo and hi. The text puts the operator
 * between the value and the low bound and a literal lower-case and before the high bound, each
 * operand asked for its bracketed text. Cloning copies all three operands and shares the operator.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A value against two bounds: value between low and high.
 */
public class TripleConditionExpressionImpl implements ITripleConditionExpression, Cloneable {

	/** A triple (0x80000), boolean (0x100000) tuple (0x1000) condition (0x2) expression. */
	private static final int TYPE = 0x181002;

	private ITripleConditionOperator operator;

	private IExpression expression1;

	private IExpression expression2;

	private IExpression expression3;

	public TripleConditionExpressionImpl(ITripleConditionOperator operator, IExpression expression1,
			IExpression expression2, IExpression expression3) {
		this.operator = operator;
		this.expression1 = expression1;
		this.expression2 = expression2;
		this.expression3 = expression3;
	}

	public int expressionType() {
		return TYPE;
	}

	public IOperator getOperator() {
		return operator;
	}

	public IExpression getExpression1() {
		return expression1;
	}

	public IExpression getExpression2() {
		return expression2;
	}

	public IExpression getExpression3() {
		return expression3;
	}

	public void setExpression1(IExpression exp) {
		this.expression1 = exp;
	}

	public void setExpression2(IExpression exp) {
		this.expression2 = exp;
	}

	public void setExpression3(IExpression exp) {
		this.expression3 = exp;
	}

	public String getName() {
		return null;
	}

	public String getStringValue(boolean brackets) {
		// With operands x, lo and hi and operator text BETWEEN, this gives x BETWEEN lo and hi,
		// and (x BETWEEN lo and hi) when brackets is true; the and is written by this method, not
		// by the operator.
		String s = expression1.getStringValue(true) + " " + operator.getOperationString() + " "
				+ expression2.getStringValue(true) + " and " + expression3.getStringValue(true);
		return brackets ? "(" + s + ")" : s;
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
		String s = expression1.getStringValue(bl, true) + " " + operator.getOperationString() + " "
				+ expression2.getStringValue(bl, true) + " and " + expression3.getStringValue(bl, true);
		return brackets ? "(" + s + ")" : s;
	}

	public String toExpString() {
		return getStringValue(false);
	}

	public Object clone() {
		TripleConditionExpressionImpl copy;
		try {
			// Object.clone copies the fields, so the operator stays shared with the original.
			copy = (TripleConditionExpressionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		// All three operands are cloned, so changing the value or either bound on the copy leaves
		// this expression as it was.
		copy.expression1 = (IExpression) expression1.clone();
		copy.expression2 = (IExpression) expression2.clone();
		copy.expression3 = (IExpression) expression3.clone();
		return copy;
	}

	public String toString() {
		return getStringValue(true);
	}
}
