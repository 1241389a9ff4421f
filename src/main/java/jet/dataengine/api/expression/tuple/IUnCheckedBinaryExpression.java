/*
 * An unchecked two-operand expression whose getters narrow both operands to unchecked expressions,
 * so its subtree stays unchecked.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IUnCheckedExpression;

public interface IUnCheckedBinaryExpression extends IUnCheckedExpression, IBinary {
	IUnCheckedExpression getExpression1();

	IUnCheckedExpression getExpression2();
}
