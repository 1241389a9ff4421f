/*
 * A boolean expression that joins any number of operands with one operator, through IMulti.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IMulti;

public interface IMultiLogicExpression extends IBooleanExpression, IMulti {
}
