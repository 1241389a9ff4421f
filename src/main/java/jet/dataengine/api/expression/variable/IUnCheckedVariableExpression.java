package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.IUnCheckedExpression;

/**
 * An operand kept as its written text, either a literal or a name.
 */
public interface IUnCheckedVariableExpression extends IUnCheckedExpression {
	/** The text of the operand as it was written. */
	String getValue();

	void setValue(String value);

	/** True when the text is a constant (a literal), false when it names something. */
	boolean isConstantValue();
}
