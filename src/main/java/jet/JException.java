package jet;

/** A general error of a tool of the engine, with its message. */
public class JException extends Exception {
	public JException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the cause, so the error that led to this one is reported with it.
	 */
	public JException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
