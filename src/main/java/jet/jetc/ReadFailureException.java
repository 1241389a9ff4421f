package jet.jetc;

import jet.JRException;

/**
 * Thrown when a template, catalog or their parts can not be read.
 */
public class ReadFailureException extends JRException {

	public ReadFailureException() {
		super();
	}

	public ReadFailureException(int id) {
		super(id);
	}

	/**
	 * A failure caused by another one; a cause of the engine's own (e.g. an upgrade that is not
	 * supported) gives its message id and arguments.
	 */
	public ReadFailureException(Throwable cause) {
		super(cause instanceof JRException ? ((JRException) cause).getMsgId() : 0,
				cause instanceof JRException ? ((JRException) cause).getArgs() : null, cause);
	}

	public ReadFailureException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public ReadFailureException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
