package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * An operator on one operand: not a condition, or a value tested with is null / is not null.
 * The type code tells the logic (0x121001) from the condition (0x121002) kind.
 */
public abstract class SingleExpressionImpl implements Cloneable {

	public static final int LOGIC = 0x121001;

	public static final int CONDITION = 0x121002;

	private int type;

	private IOperator operator;

	private IExpression expression;

	/**
	 * The type is chosen by the subclass: LOGIC or CONDITION.
	 */
	protected SingleExpressionImpl(int type, IOperator operator, IExpression expression) {
		this.type = type;
		this.operator = operator;
		this.expression = expression;
	}

	public int expressionType() {
		return type;
	}

	public IOperator getOperator() {
		return operator;
	}

	public IExpression getExpression() {
		return expression;
	}

	public void setExpression(IExpression exp) {
		// Not checked for null; clone and getStringValue then fail on it.
		this.expression = exp;
	}

	public String getName() {
		return null;
	}

	/** not x is written before its operand, the null tests after it. */
	public String getStringValue(boolean brackets) {
		// Any type other than LOGIC is written with the operator after the operand.
		String s = type == LOGIC ? operator.getOperationString() + " " + expression.getStringValue(true)
				: expression.getStringValue(true) + " " + operator.getOperationString();
		return brackets ? "(" + s + ")" : s;
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
		String s = type == LOGIC ? operator.getOperationString() + " " + expression.getStringValue(bl, true)
				: expression.getStringValue(bl, true) + " " + operator.getOperationString();
		return brackets ? "(" + s + ")" : s;
	}

	public String toExpString() {
		return getStringValue(false);
	}

	public Object clone() {
		SingleExpressionImpl copy;
		try {
			// The copy holds its own copy of the operand and shares the operator.
			copy = (SingleExpressionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, as this class implements Cloneable.
			throw new InternalError(e.toString());
		}
		// The operand must be set, or this throws NullPointerException.
		copy.expression = (IExpression) expression.clone();
		return copy;
	}

	public String toString() {
		return getStringValue(true);
	}
}
