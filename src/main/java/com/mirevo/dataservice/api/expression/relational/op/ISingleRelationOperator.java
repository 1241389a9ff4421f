package com.mirevo.dataservice.api.expression.relational.op;

/**
 * An operator on one relation: project, select, extend, sort.
 */
public interface ISingleRelationOperator extends IRelationOperator {
}
