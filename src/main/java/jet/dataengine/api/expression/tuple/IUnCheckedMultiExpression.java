/*
 * An unchecked expression with any number of operands, with its array narrowed to unchecked
 * expressions.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.IUnCheckedExpression;

public interface IUnCheckedMultiExpression extends IUnCheckedExpression, IMulti {
	IUnCheckedExpression[] getExpressions();
}
