package com.mirevo.dataservice.api.expression.relational.op;

/**
 * An operator on two relations: join, cartesian product.
 */
public interface IBinaryRelationOperator extends IRelationOperator {
}
