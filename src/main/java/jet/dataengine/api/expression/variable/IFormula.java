/*
 * A formula used as a variable operand; it declares no members of its own.
 */
package jet.dataengine.api.expression.variable;

public interface IFormula extends IVariableExpression {
}
