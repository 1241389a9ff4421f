package jet.dataengine.api;

import jet.JRException;

/**
 * An error of the data engine, named by its message key (a number) with the values the message
 * is filled with, and the exception that caused it if any.
 */
public class DSException extends JRException {
	/**
	 * -1 marks an exception raised with plain text and no message key.
	 */
	private int partMessKey;
	/**
	 * The caller's array is kept as given, not copied; it is null when no values were passed.
	 */
	private Object[] params;

	/** An error without message key or text (key -1). */
	public DSException() {
		this.partMessKey = -1;
	}

	public DSException(int partMessKey) {
		this(partMessKey, null, null);
	}

	public DSException(int partMessKey, Object[] params) {
		this(partMessKey, params, null);
	}

	public DSException(int partMessKey, Throwable cause) {
		this(partMessKey, null, cause);
	}

	public DSException(int partMessKey, Object[] params, Throwable cause) {
		// The text is built from the key, values and cause before the fields are set, because the
		// super call must come first.
		super(message(partMessKey, params, cause), cause);
		this.partMessKey = partMessKey;
		this.params = params;
	}

	public DSException(String message) {
		super(message);
		this.partMessKey = -1;
	}

	public DSException(String message, Throwable cause) {
		super(message, cause);
		this.partMessKey = -1;
	}

	/** The message key this exception was raised with (-1 for a plain text message). */
	public int getPartMessKey() {
		return partMessKey;
	}

	/** The message key this exception was raised with, as getPartMessKey gives it. */
	public int getErrorKey() {
		return partMessKey;
	}

	public Object[] getParams() {
		return params;
	}

	/** "[DS-key] value, value ...: cause message". */
	public static String message(int key, Object[] params, Throwable cause) {
		// With key 4101, values {"a", "b"} and a cause whose message is "x", this gives "[DS-4101]
		// a, b: x".
		StringBuffer sb = new StringBuffer("[DS-").append(key).append(']');
		if (params != null) {
			for (int i = 0; i < params.length; i++)
				sb.append(i == 0 ? " " : ", ").append(params[i]);
		}
		if (cause != null && cause.getMessage() != null)
			sb.append(": ").append(cause.getMessage());
		return sb.toString();
	}
}
