/*
 * Holds the row condition of a selection, set once in the constructor;
 * SingleRelationExpressionImpl treats a selection's information like any other kind that leaves
 * the source's columns as they are.
 */
package com.mirevo.dataservice.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * The condition the rows a selection keeps must meet.
 */
public class SelectInformationImpl implements IOperatorInformation {

	private ITupleExpression condition;

	public SelectInformationImpl(ITupleExpression condition) {
		this.condition = condition;
	}

	public int informationType() {
		return OperatorInfoToolkit.SELECT_INFORMATION;
	}

	public ITupleExpression getCondition() {
		return condition;
	}
}
