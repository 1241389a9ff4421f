package com.mirevo.dataservice.expression.relational.localrelation;

import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;

import jet.dataengine.api.expression.IOperatorInformation;

/**
 * A local join, holding the information (the join condition) it runs with.
 */
public abstract class AJoinOperator implements IJoinOperator {

	private IOperatorInformation info;

	/**
	 * The information is kept as given and handed back by getOperatorInformation.
	 */
	protected AJoinOperator(IOperatorInformation info) {
		this.info = info;
	}

	public IOperatorInformation getOperatorInformation() {
		return info;
	}

	/**
	 * Gives the operator's text, e.g. "THETA JOIN".
	 */
	public String toString() {
		return getOperationString();
	}
}
