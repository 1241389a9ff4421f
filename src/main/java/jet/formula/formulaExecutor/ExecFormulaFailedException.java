package jet.formula.formulaExecutor;

/** A formula could not be run to a value. */
public class ExecFormulaFailedException extends Exception {
	public ExecFormulaFailedException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause.
	 */
	public ExecFormulaFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
