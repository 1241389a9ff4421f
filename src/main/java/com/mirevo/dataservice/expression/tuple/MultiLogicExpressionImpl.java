/*
 * Joins any number of conditions with one logic operator and writes them in order. The operator's
 * text is put between neighbours, each condition asked for its bracketed form, and the whole
 * wrapped when brackets is true. The array passed in is kept and returned as is, so changes to it
 * show through, while clone builds a new array of cloned conditions.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.op.IMultiLogicOperator;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Several conditions joined by one logic operator, such as a AND b AND c.
 */
public class MultiLogicExpressionImpl implements IMultiLogicExpression, Cloneable {

	/** A multi (0x200000), boolean (0x100000) tuple (0x1000) logic (0x1) expression. */
	private static final int TYPE = 0x301001;

	private IMultiLogicOperator operator;

	/**
	 * Kept as passed; getExpressions hands back this same array.
	 */
	private IExpression[] expressions;

	public MultiLogicExpressionImpl(IMultiLogicOperator operator, IExpression[] expressions) {
		this.operator = operator;
		this.expressions = expressions;
	}

	public int expressionType() {
		return TYPE;
	}

	public IOperator getOperator() {
		return operator;
	}

	public IExpression[] getExpressions() {
		return expressions;
	}

	public void setExpressions(IExpression[] exps) {
		this.expressions = exps;
	}

	/** A logic expression has no name. */
	public String getName() {
		return null;
	}

	public String getStringValue(boolean brackets) {
		StringBuffer sb = new StringBuffer();
		// The operator goes only between neighbours: for a, b, c and AND the loop gives a AND b
		// AND c, for a single condition just its text, and for an empty array an empty string, or
		// () with brackets.
		for (int i = 0; i < expressions.length; i++) {
			if (i > 0)
				sb.append(' ').append(operator.getOperationString()).append(' ');
			// Each condition is asked for its bracketed text, so a nested x OR y keeps its
			// grouping as (x OR y).
			sb.append(expressions[i].getStringValue(true));
		}
		return brackets ? "(" + sb + ")" : sb.toString();
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < expressions.length; i++) {
			if (i > 0)
				sb.append(' ').append(operator.getOperationString()).append(' ');
			sb.append(expressions[i].getStringValue(bl, true));
		}
		return brackets ? "(" + sb + ")" : sb.toString();
	}

	public String toExpString() {
		return getStringValue(false);
	}

	/** A copy holding copies of the conditions. */
	public Object clone() {
		MultiLogicExpressionImpl copy;
		try {
			// Object.clone copies the fields, so the copy would still point at this array until it
			// is replaced below.
			copy = (MultiLogicExpressionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		// A fresh array of cloned conditions, so setting or editing conditions on the copy leaves
		// this one alone; the operator stays shared.
		copy.expressions = new IExpression[expressions.length];
		for (int i = 0; i < expressions.length; i++)
			copy.expressions[i] = (IExpression) expressions[i].clone();
		return copy;
	}

	public String toString() {
		return getStringValue(true);
	}
}
