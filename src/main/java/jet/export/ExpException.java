package jet.export;

import jet.JRException;

/**
 * Thrown when a report can not be exported: the target can not be written, or the writer of a
 * format fails. The text is looked up in the error resource by the id.
 */
public class ExpException extends JRException {

	public ExpException(int id) {
		super(id);
	}

	public ExpException(int id, Throwable cause) {
		super(id, null, cause);
	}

	public ExpException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}

	/** Wraps the failure of a writer; its message is the cause's. */
	public ExpException(Throwable cause) {
		// Throwable.toString gives the class name and message, so the text names the cause's type.
		// A null cause leaves the message null.
		super(cause == null ? null : cause.toString());
		this.throwable = cause;
		if (cause != null)
			initCause(cause);
	}
}
