package jet.dataengine.api.expression;

import jet.universe.businesslogic.JBusinessLogic;

public interface IExpression {
	/** The kind of the expression, as bit flags (see ExpressionToolKit's predicates). */
	int expressionType();

	/** The name of a named (variable) expression. */
	String getName() throws ConditionException;

	/** The expression as text, operands in brackets when brackets is set. */
	String getStringValue(boolean brackets);

	/**
	 * The expression as text with the names the business logic gives its fields, operands in
	 * brackets when brackets is set.
	 */
	String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException;

	/** The expression as text. */
	String toExpString() throws ConditionException;

	/**
	 * A copy of the expression, so that changing one leaves the other as it was.
	 */
	Object clone();
}
