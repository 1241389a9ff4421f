package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;

/**
 * An expression of relational algebra: a relation model, or an operator on one or two relation
 * expressions. Its name identifies the relation it gives.
 */
public interface IRelationExpression extends IExpression {
	/** The columns of the relation the expression gives. */
	JRelationMetaData getResultMetaData() throws ConditionException;
}
