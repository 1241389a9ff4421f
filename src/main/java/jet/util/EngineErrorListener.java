package jet.util;

/** Is told of the errors met while an engine runs a report. */
public interface EngineErrorListener {
	/**
	 * @param thread the thread the error happened in
	 * @param level 0 for an error the run goes on after, 1 for one that stops it
	 * @param msg what failed, may be null
	 */
	public void noteError(Thread thread, Exception e, int level, String msg);

	/** an error that is not an Exception is told wrapped in one */
	public default void noteError(Thread thread, Throwable e, int level, String msg) {
		// An Error is wrapped as the cause of a new Exception. An Exception passes unchanged.
		noteError(thread, e instanceof Exception ? (Exception) e : new Exception(e), level, msg);
	}
}
