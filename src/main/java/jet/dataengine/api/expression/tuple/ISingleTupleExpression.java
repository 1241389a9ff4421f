/*
 * A tuple expression with one operator and one operand, combining ITupleExpression and ISingle.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.ISingle;

public interface ISingleTupleExpression extends ITupleExpression, ISingle {
}
