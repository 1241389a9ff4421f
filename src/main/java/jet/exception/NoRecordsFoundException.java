package jet.exception;

import jet.JRException;
/** A query that gives no records where records are needed. */
public class NoRecordsFoundException extends JRException {
	public NoRecordsFoundException() {
		super();
	}

	public NoRecordsFoundException(String msg) {
		super(msg);
	}

	public NoRecordsFoundException(int id) {
		super(id);
	}

	/**
	 * The id form, with arguments for the message and the underlying cause.
	 */
	public NoRecordsFoundException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
