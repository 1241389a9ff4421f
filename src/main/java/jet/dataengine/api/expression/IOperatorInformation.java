package jet.dataengine.api.expression;

/**
 * informationType() returns one of the OperatorInfoToolkit constants.
 */
public interface IOperatorInformation {
	/** The kind of the information (sort, top-N, project, select ...). */
	int informationType();
}
