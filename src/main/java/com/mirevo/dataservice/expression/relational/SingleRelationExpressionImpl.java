/*
 * Wraps one relation expression with an operator and derives the result's metadata from the
 * operator's information. getResultMetaData first asks the operand for its metadata, then reshapes
 * it by the kind of information: a projection picks source attributes by name, an extension
 * appends formula columns, and anything else passes the source through unchanged. The text form
 * nests the operand's text inside the operator's name, so a chain of operators reads from the
 * outside in.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.relational.op.SingleRelationOperatorImpl;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * An operator on one relation expression: a projection keeps the named columns, an extension
 * adds formula columns after the source's, a selection or sort keeps the source's columns.
 */
public class SingleRelationExpressionImpl implements ISingleRelationExpression, Cloneable {

	private String name;

	private ISingleRelationOperator operator;

	private IRelationExpression expression;

	public SingleRelationExpressionImpl(String name, ISingleRelationOperator operator, IRelationExpression expression) {
		this.name = name;
		this.operator = operator;
		this.expression = expression;
	}

	public int expressionType() {
		return ExpressionTypes.RELATION | ExpressionTypes.SINGLE;
	}

	public String getName() {
		return name;
	}

	public ISingleRelationOperator getOperator() {
		return operator;
	}

	public IRelationExpression getExpression() {
		return expression;
	}

	public JRelationMetaData getResultMetaData() throws ConditionException {
		JRelationMetaData source = expression.getResultMetaData();
		// Only a SingleRelationOperatorImpl exposes its information here; for any other operator
		// info stays null, neither branch below matches, and the source metadata is returned as it
		// is.
		IOperatorInformation info = operator instanceof SingleRelationOperatorImpl
				? ((SingleRelationOperatorImpl) operator).getOperatorInformation() : null;
		try {
			if (info instanceof ProjectInformationImpl) {
				ProjectInformationImpl project = (ProjectInformationImpl) info;
				// Result attributes follow the projection's order, not the source's: with source
				// columns (id, name, city) and source names (city, id), column comes out 2 then 0
				// and the result holds [city, id].
				JAttribute[] attributes = new JAttribute[project.size()];
				for (int i = 0; i < attributes.length; i++) {
					int column = RelationMetaData.findSourceColumn(source, project.getSourceName(i));
					// A lookup result of -1 means the name matched no source column, so the whole
					// derivation fails rather than leaving a gap in the attributes.
					if (column == -1)
						throw new ConditionException("column not found [" + project.getSourceName(i) + "]");
					attributes[i] = source.getAttribute(column);
				}
				// The projected relation takes this expression's own name, not the source
				// relation's.
				return new RelationMetaData(name, attributes);
			}
			if (info instanceof ExtendInformationImpl)
				return new RelationMetaData(source, new RelationMetaData(((ExtendInformationImpl) info).getFormulas()));
		} catch (DSException e) {
			// Metadata errors of type DSException are rethrown as a ConditionException with code
			// 8500 and the original message, keeping the cause.
			throw new ConditionException(8500, new Object[] { e.getMessage() }, e);
		}
		// Selections, sorts and operators without information keep the source's columns.
		return source;
	}

	public String getStringValue(boolean brackets) {
		// The brackets flag is not used; the operand is always asked for its unbracketed text, so
		// a selection over a relation r reads SELECT(r).
		return operator.getOperationString() + "(" + expression.getStringValue(false) + ")";
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
		return operator.getOperationString() + "(" + expression.getStringValue(bl, false) + ")";
	}

	public String toExpString() {
		return getStringValue(false);
	}

	public Object clone() {
		try {
			// Object.clone copies fields only, so the copy shares its operator and operand with
			// this expression.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toString() {
		return name;
	}
}
