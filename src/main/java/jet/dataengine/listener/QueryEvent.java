package jet.dataengine.listener;

import java.util.EventObject;

/**
 * The end of a query: its source is the task that ran it, with the error it failed with, if any.
 */
public class QueryEvent extends EventObject {
	/**
	 * This is null after the one-argument constructor or when null is passed in.
	 */
	private Throwable error;

	public QueryEvent(Object source) {
		super(source);
	}

	public QueryEvent(Object source, Throwable error) {
		super(source);
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
