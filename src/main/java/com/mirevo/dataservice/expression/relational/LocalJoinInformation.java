package com.mirevo.dataservice.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * The information of a local join: the condition rows of the two relations must meet to be joined.
 * Further conditions between the same relations are ANDed into it.
 */
public class LocalJoinInformation implements IOperatorInformation {

	private ITupleExpression joinCondition;

	// how the join is carried out, as the builder of the join gives it
	private int joinMethod;

	/**
	 * The join method is only stored here and handed back by getJoinMethod.
	 */
	public LocalJoinInformation(ITupleExpression joinCondition, int joinMethod) {
		this.joinCondition = joinCondition;
		this.joinMethod = joinMethod;
	}

	public int informationType() {
		return OperatorInfoToolkit.JOIN_INFORMATION;
	}

	public ITupleExpression getJoinConditionExpression() {
		return joinCondition;
	}

	/**
	 * Replaces the whole condition, e.g. with one that ANDs in a further condition; the join
	 * method stays.
	 */
	public void setJoinConditionExpression(ITupleExpression joinCondition) {
		this.joinCondition = joinCondition;
	}

	public int getJoinMethod() {
		return joinMethod;
	}

	public String toString() {
		// A null condition prints as "null" instead of throwing.
		return String.valueOf(joinCondition);
	}
}
