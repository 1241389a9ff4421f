package jet.jetc;

import jet.JRException;

/**
 * Thrown when a template, catalog or their parts can not be read.
 */
public class ReadFailureException extends JRException {

	public ReadFailureException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public ReadFailureException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
