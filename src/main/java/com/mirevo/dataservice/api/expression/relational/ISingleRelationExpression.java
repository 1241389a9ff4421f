package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;

/**
 * An operator (project, select, extend ...) on one relation expression.
 */
public interface ISingleRelationExpression extends IRelationExpression {
	ISingleRelationOperator getOperator();

	/**
	 * The one relation expression the operator works on.
	 */
	IRelationExpression getExpression();
}
