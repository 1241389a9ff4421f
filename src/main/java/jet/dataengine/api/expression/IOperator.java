package jet.dataengine.api.expression;

/**
 * Test operatorType() with OperatorToolKit rather than by hand.
 */
public interface IOperator {
	/** The kind of the operator, as bit flags. */
	int operatorType();

	/** The operator as it is written, e.g. "=", "and", "like". */
	String getOperationString();
}
