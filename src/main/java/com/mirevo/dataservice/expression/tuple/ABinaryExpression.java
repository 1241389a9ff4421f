/*
 * Common base for two-operand tuple expressions, holding the operator and both operands and
 * building their text. Each operand is asked for its bracketed text, so nested expressions keep
 * their grouping: with operands a OR b and c joined by AND, the result reads (a OR b) AND c,
 * wrapped once more when brackets is true. toString asks for brackets and toExpString does not.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Two operands joined by an operator, written "left op right".
 */
public abstract class ABinaryExpression implements Cloneable {

	protected IOperator operator;

	protected IExpression expression1;

	protected IExpression expression2;

	protected ABinaryExpression(IOperator operator, IExpression expression1, IExpression expression2) {
		this.operator = operator;
		this.expression1 = expression1;
		this.expression2 = expression2;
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

	public void setExpression1(IExpression exp) {
		this.expression1 = exp;
	}

	public void setExpression2(IExpression exp) {
		this.expression2 = exp;
	}

	/** A tuple expression has no name. */
	public String getName() {
		return null;
	}

	public String getStringValue(boolean brackets) {
		// Both operands are bracketed whatever the caller passed; the flag only decides whether
		// this expression's own text is wrapped.
		String s = expression1.getStringValue(true) + " " + operator.getOperationString() + " "
				+ expression2.getStringValue(true);
		return brackets ? "(" + s + ")" : s;
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
		String s = expression1.getStringValue(bl, true) + " " + operator.getOperationString() + " "
				+ expression2.getStringValue(bl, true);
		return brackets ? "(" + s + ")" : s;
	}

	public String toExpString() {
		return getStringValue(false);
	}

	/** A copy holding copies of the operands. */
	public Object clone() {
		ABinaryExpression copy;
		try {
			// Object.clone copies the fields, so the operator stays shared with the original.
			copy = (ABinaryExpression) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		// Each operand is cloned in turn, so the copy owns its own operand trees and
		// setExpression1 or setExpression2 on one side never changes the other.
		copy.expression1 = (IExpression) expression1.clone();
		copy.expression2 = (IExpression) expression2.clone();
		return copy;
	}

	public String toString() {
		return getStringValue(true);
	}
}
