package jet.util;

/** Thrown when the thread doing a report job is interrupted. */
public class JRInterruptedException extends RuntimeException {
	/**
	 * Unchecked, so it can leave a job from any depth without throws clauses.
	 */
	public JRInterruptedException() {
		super();
	}

	public JRInterruptedException(String msg) {
		super(msg);
	}
}
