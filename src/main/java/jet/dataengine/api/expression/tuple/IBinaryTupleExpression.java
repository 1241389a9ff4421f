/*
 * A tuple expression with two operands, combining ITupleExpression and IBinary.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IBinary;

public interface IBinaryTupleExpression extends ITupleExpression, IBinary {
}
