package com.mirevo.dataservice.expression.executor;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.listener.CancelEvent;

/**
 * Runs one operator of a relation expression on the relations of its operands and gives the
 * relation of its result. A cancel stops the run; the rows made so far are the result.
 */
public interface IRelationOperatorExecutor {

	IRelationData execute() throws DSException, ConditionException;

	/**
	 * A cancel is a request only. execute stops at its next check and returns what it made, with
	 * no exception.
	 */
	void cancel(CancelEvent event) throws DSException;
}
