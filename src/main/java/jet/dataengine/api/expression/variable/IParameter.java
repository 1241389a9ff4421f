package jet.dataengine.api.expression.variable;

/**
 * An operand standing for a parameter's value.
 */
public interface IParameter extends IVariableExpression {
	/** True when the parameter refers to another parameter's value. */
	boolean isRefParameter();
}
