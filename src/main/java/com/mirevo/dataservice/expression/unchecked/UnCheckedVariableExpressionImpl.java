/*
 * Holds an operand's raw text and whether it was written as a constant. Every text form returns
 * that text unchanged, ignoring brackets and the business logic.
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * An operand as it was written: a literal (constant value) or a name; a variable (0x8000) that
 * is unchecked.
 */
public class UnCheckedVariableExpressionImpl implements IUnCheckedVariableExpression, Cloneable {

	private String value;

	/**
	 * True for a literal and false for a name. It is set only in the constructor.
	 */
	private boolean constantValue;

	public UnCheckedVariableExpressionImpl(String value, boolean constantValue) {
		this.value = value;
		this.constantValue = constantValue;
	}

	public int expressionType() {
		// The variable code 0x8000 with the unchecked bit 0x400000 gives 0x408000.
		return 0x408000;
	}

	/** An operand has no operator. */
	public IOperator getOperator() {
		return null;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isConstantValue() {
		return constantValue;
	}

	public String getName() {
		return value;
	}

	public String getStringValue(boolean brackets) {
		return value;
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) {
		return value;
	}

	public String toExpString() {
		return value;
	}

	/**
	 * A shallow copy is enough, because the only fields are a string and a boolean.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return value;
	}
}
