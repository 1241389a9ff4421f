package com.mirevo.dataservice.api.expression.relational.op;

import jet.dataengine.api.expression.IOperator;

/**
 * An operator of relational algebra (project, select, extend, join, cartesian ...), with the
 * information it runs with.
 */
public interface IRelationOperator extends IOperator {
}
