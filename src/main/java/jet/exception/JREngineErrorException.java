package jet.exception;

import jet.JRStopEngineException;
/** A report run stopped by an error of the engine. */
public class JREngineErrorException extends JRStopEngineException {
	/**
	 * Bare form, for callers with neither a message nor a message id.
	 */
	public JREngineErrorException() {
		super();
	}

	public JREngineErrorException(String msg) {
		super(msg);
	}

	public JREngineErrorException(int id) {
		super(id);
	}

	/**
	 * Carries a message id with its arguments and the failure that led here.
	 */
	public JREngineErrorException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
