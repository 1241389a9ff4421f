package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

/**
 * An operator (join, cartesian product) on two relation expressions.
 */
public interface IBinaryRelationExpression<L extends IRelationExpression, R extends IRelationExpression>
		extends IRelationExpression {
	IBinaryRelationOperator getOperator();

	/**
	 * The first operand, of type L. getExpression2 gives the second, of type R.
	 */
	L getExpression1();

	R getExpression2();
}
