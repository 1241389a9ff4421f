package jet.dataengine.api.group;

/**
 * A trace message that also shows where it was made: its text is the message followed by the
 * calls that led to it.
 */
class CallTrace {
	private String message;
	private Throwable where;

	CallTrace(String message) {
		this.message = message;
		// The Throwable is made here, so its stack is the constructor caller's, not the one of
		// whoever calls toString.
		this.where = new Throwable();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(message);
		StackTraceElement[] calls = where.getStackTrace();
		for (int i = 0; i < calls.length; i++)
			sb.append("\n\tat ").append(calls[i]);
		return sb.toString();
	}
}
