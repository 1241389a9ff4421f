package jet;

/**
 * An exception of the engine that carries a message id and its arguments; the text is looked
 * up in the error resource by the id.
 */
public class JRException extends Exception {
	/**
	 * Zero means no message id; getMessage then returns only the plain message.
	 */
	protected int id = 0;
	protected Object[] args;
	protected Throwable throwable;

	public JRException() {
		super();
	}

	public JRException(String msg) {
		super(msg);
	}

	public JRException(String msg, Throwable cause) {
		super(msg, cause);
		this.throwable = cause;
	}

	public JRException(int id) {
		this.id = id;
	}

	public JRException(int id, Object[] args, Throwable cause) {
		this.id = id;
		this.args = args;
		this.throwable = cause;
		// Skipping a null cause leaves initCause free to be called later, since it can be called
		// only once.
		if (cause != null)
			initCause(cause);
	}

	public int getMsgId() {
		return id;
	}

	public Object[] getArgs() {
		return args;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/** @return the texts of the arguments */
	public String[] getMessages() {
		if (args == null)
			return null;
		String[] s = new String[args.length];
		for (int i = 0; i < s.length; i++)
			s[i] = args[i] == null ? null : args[i].toString();
		return s;
	}

	public String getMessage() {
		String m = super.getMessage();
		// A plain message wins over the id; with neither, the result is null.
		if (m != null || id == 0)
			return m;
		String[] msgs = getMessages();
		// With no arguments an empty array is passed, so the lookup always gets an array.
		return JResource.getError(id, msgs == null ? new Object[0] : (Object[]) msgs);
	}
}
