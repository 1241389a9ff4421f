/*
 * Holds an indexed list of variable expressions and is itself a variable expression, so it can
 * stand as one operand. Its add and set methods accept only constants, formulas and parameters.
 * getVariableExp returns entries as IVariableExpression and may throw ConditionException.
 */
package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.ConditionException;

public interface IVariableList extends IVariableExpression {
	int size();

	IVariableExpression getVariableExp(int index) throws ConditionException;

	void addConstant(IConstant constant);

	void addFormula(IFormula formula);

	void addParameter(IParameter parameter);

	void setConstant(IConstant constant, int index);

	void setFormula(IFormula formula, int index);

	void setParameter(IParameter parameter, int index);

	void remove(int index);
}
