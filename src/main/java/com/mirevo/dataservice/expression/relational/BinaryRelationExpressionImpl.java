/*
 * Holds two relation expressions and a binary operator, and joins them into one relation
 * expression. Its metadata is built from both operands' metadata, each computed again on every
 * call. Its text form puts the operator between the two bracketed operand texts. The operands are
 * passed in at construction and never changed.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A join or cartesian product of two relation expressions. Its relation has the columns of the
 * first relation followed by those of the second.
 */
public class BinaryRelationExpressionImpl implements IBinaryRelationExpression<IRelationExpression, IRelationExpression>, Cloneable {

	/**
	 * Returned by both getName and toString.
	 */
	private String name;

	private IBinaryRelationOperator operator;

	private IRelationExpression expression1;

	private IRelationExpression expression2;

	public BinaryRelationExpressionImpl(String name, IBinaryRelationOperator operator, IRelationExpression expression1,
			IRelationExpression expression2) {
		this.name = name;
		this.operator = operator;
		this.expression1 = expression1;
		this.expression2 = expression2;
	}

	public int expressionType() {
		// Both flags are OR-ed in, so a check for either relation or binary holds.
		return ExpressionTypes.RELATION | ExpressionTypes.BINARY;
	}

	public String getName() {
		return name;
	}

	public IBinaryRelationOperator getOperator() {
		return operator;
	}

	public IRelationExpression getExpression1() {
		return expression1;
	}

	public IRelationExpression getExpression2() {
		return expression2;
	}

	public JRelationMetaData getResultMetaData() throws ConditionException {
		try {
			JRelationMetaData second = expression2.getResultMetaData();
			// The second relation's attributes are copied into an array, indexed from 1, so i + 1.
			// The first relation's metadata is passed whole, so its columns come first.
			JAttribute[] attributes = new JAttribute[second.getColumnCount()];
			for (int i = 0; i < attributes.length; i++)
				attributes[i] = second.getAttribute(i + 1);
			return new RelationMetaData(expression1.getResultMetaData(), new RelationMetaData(attributes));
		} catch (DSException e) {
			// Metadata errors from either operand are wrapped as ConditionException 8500 with the
			// original message.
			throw new ConditionException(8500, new Object[] { e.getMessage() }, e);
		}
	}

	public String getStringValue(boolean brackets) {
		// Operands always print with brackets, so a nested binary keeps its grouping. The brackets
		// flag only adds the outer parentheses.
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
		// No outer parentheses.
		return getStringValue(false);
	}

	public Object clone() {
		try {
			// Shallow copy: the clone shares the operator and both operand expressions.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toString() {
		// Gives the name, not the expression text; use toExpString for that.
		return name;
	}
}
