/*
 * An unchecked one-operand expression; its getter narrows the operand's type to
 * IUnCheckedExpression.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.IUnCheckedExpression;

public interface IUnCheckedSingleExpression extends IUnCheckedExpression, ISingle {
	IUnCheckedExpression getExpression();
}
