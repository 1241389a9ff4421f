package jet;

/** Thrown when a report run is stopped, by request or by an error it can not go on from. */
public class JRStopEngineException extends JRException {
	public JRStopEngineException() {
		super();
	}

	public JRStopEngineException(String msg) {
		super(msg);
	}

	public JRStopEngineException(int id) {
		super(id);
	}

	/**
	 * The cause, when not null, also becomes the cause getCause returns.
	 */
	public JRStopEngineException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}
