/*
 * Root marker for tuple expressions; it adds nothing to IExpression.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IExpression;

public interface ITupleExpression extends IExpression {
}
