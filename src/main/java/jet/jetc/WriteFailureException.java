package jet.jetc;

import jet.JRException;

/**
 * Thrown when a template, catalog or their parts can not be written.
 */
public class WriteFailureException extends JRException {

	public WriteFailureException(int id) {
		super(id);
	}

	public WriteFailureException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public WriteFailureException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}

	/**
	 * Uses id 0 and no message arguments when only the cause is known.
	 */
	public WriteFailureException(Throwable cause) {
		super(0, null, cause);
	}
}
