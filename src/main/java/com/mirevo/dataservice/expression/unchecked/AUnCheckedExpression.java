/*
 * Stores an operator with its unchecked operands and a type code chosen by each subclass, and
 * renders them back as text. getStringValue asks each operand for its own bracketed text, so
 * nested expressions render recursively. The business-logic form, toExpString and toString all go
 * through getStringValue. clone copies the whole operand tree.
 */
package com.mirevo.dataservice.expression.unchecked;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * An expression kept as it was written (an operator and its operands, all unchecked) until it is
 * checked against a catalog. The type codes carry the unchecked bit (0x400000).
 */
public abstract class AUnCheckedExpression implements IUnCheckedExpression, Cloneable {

	protected IOperator operator;

	protected IUnCheckedExpression[] operands;

	private int type;

	protected AUnCheckedExpression(int type, IOperator operator, IUnCheckedExpression[] operands) {
		this.type = type;
		this.operator = operator;
		this.operands = operands;
	}

	public int expressionType() {
		return type;
	}

	public IOperator getOperator() {
		return operator;
	}

	public String getName() {
		return null;
	}

	/** Operands joined by the operator; a single operand follows it. */
	public String getStringValue(boolean brackets) {
		StringBuffer sb = new StringBuffer();
		// One operand follows the operator, so not and x give "not x". With no operands the text
		// is empty, or "()" with brackets.
		if (operands.length == 1)
			sb.append(operator.getOperationString()).append(' ').append(operands[0].getStringValue(true));
		// The length test keeps a single operand from being printed twice. Operands a, b and c
		// with "and" give "a and b and c".
		for (int i = 0; operands.length > 1 && i < operands.length; i++) {
			if (i > 0)
				sb.append(' ').append(operator.getOperationString()).append(' ');
			sb.append(operands[i].getStringValue(true));
		}
		return brackets ? "(" + sb + ")" : sb.toString();
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) {
		return getStringValue(brackets);
	}

	public String toExpString() {
		return getStringValue(false);
	}

	public Object clone() {
		AUnCheckedExpression copy;
		try {
			copy = (AUnCheckedExpression) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		// A fresh array of cloned operands stops the copy from sharing operands with the source,
		// since super.clone alone copies only the array reference.
		copy.operands = new IUnCheckedExpression[operands.length];
		for (int i = 0; i < operands.length; i++)
			copy.operands[i] = (IUnCheckedExpression) operands[i].clone();
		return copy;
	}

	public String toString() {
		return getStringValue(true);
	}

	protected void set(int index, IExpression exp) {
		operands[index] = (IUnCheckedExpression) exp;
	}
}
