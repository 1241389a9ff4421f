package jet.exception;

import jet.JRStopEngineException;
/** A report run left by an exit function of a formula. */
public class JRExitFunctionException extends JRStopEngineException {
	public JRExitFunctionException() {
		super();
	}

	public JRExitFunctionException(String msg) {
		super(msg);
	}

	public JRExitFunctionException(int id) {
		super(id);
	}

	/**
	 * The id form, with arguments for the message and the cause that stopped the run.
	 */
	public JRExitFunctionException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
