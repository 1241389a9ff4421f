package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.IExpression;

public interface IVariableExpression extends IExpression {
	/** Marks the variable as wrong, e.g. a name the catalog does not know. */
	void setIsError(boolean isError);

	/**
	 * Read getErrorDescription for the reason when this is true.
	 */
	boolean isError();

	void setErrorDescription(String description);

	String getErrorDescription();
}
