/*
 * Marker type for two-operand logic operators; it declares no members.
 */
package jet.dataengine.api.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;

public interface IBinaryLogicOperator extends IOperator {
}
