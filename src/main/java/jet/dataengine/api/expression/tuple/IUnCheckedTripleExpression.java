/*
 * An unchecked three-operand expression. All three getters narrow their results to
 * IUnCheckedExpression, while the setters inherited from ITriple still accept any IExpression.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.IUnCheckedExpression;

public interface IUnCheckedTripleExpression extends IUnCheckedExpression, ITriple {
	IUnCheckedExpression getExpression1();

	IUnCheckedExpression getExpression2();

	IUnCheckedExpression getExpression3();
}
