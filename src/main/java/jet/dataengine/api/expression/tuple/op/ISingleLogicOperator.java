/*
 * Marker type for the one-operand logic operator that createNotOp returns.
 */
package jet.dataengine.api.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;

public interface ISingleLogicOperator extends IOperator {
}
