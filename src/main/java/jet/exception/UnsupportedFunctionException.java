package jet.exception;

import jet.JRException;
/** A function the object or the data source does not support. */
public class UnsupportedFunctionException extends JRException {
	public UnsupportedFunctionException() {
		super();
	}

	public UnsupportedFunctionException(String msg) {
		super(msg);
	}

	public UnsupportedFunctionException(int id) {
		super(id);
	}

	/**
	 * The id form, with arguments for the message and the underlying cause.
	 */
	public UnsupportedFunctionException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
