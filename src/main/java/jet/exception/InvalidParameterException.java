package jet.exception;

import jet.JRException;
/** A parameter value that is not valid for its definition. */
public class InvalidParameterException extends JRException {
	/**
	 * Each constructor passes its arguments on to JRException unchanged.
	 */
	public InvalidParameterException() {
		super();
	}

	public InvalidParameterException(String msg) {
		super(msg);
	}

	public InvalidParameterException(int id) {
		super(id);
	}

	public InvalidParameterException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
