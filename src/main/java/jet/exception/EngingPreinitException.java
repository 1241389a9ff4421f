package jet.exception;

import jet.JRException;

/** An error while the engine prepares a report run, before the run starts. */
public class EngingPreinitException extends JRException {
	public EngingPreinitException(String msg) {
		super(msg);
	}

	public EngingPreinitException(Throwable cause) {
		// Message id 0 with no arguments; getMessage then shows the cause.
		super(0, null, cause);
	}

	public String getMessage() {
		// When throwable is set, its toString is the message; otherwise the base message is used.
		return throwable != null ? throwable.toString() : super.getMessage();
	}
}
