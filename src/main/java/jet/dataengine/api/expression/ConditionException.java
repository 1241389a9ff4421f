package jet.dataengine.api.expression;

import jet.dataengine.api.DSException;

/**
 * An expression that cannot be built or checked: wrong operand kinds, unknown names, bad text.
 * It is not a DSException: callers catch it apart from, and after, their DSException handlers.
 */
public class ConditionException extends Exception {
	/**
	 * -1 for a plain text message.
	 */
	private int partMessKey;
	/**
	 * Null unless given, and always null for a plain text message.
	 */
	private Object[] params;

	public ConditionException(int partMessKey) {
		this(partMessKey, null, null);
	}

	public ConditionException(int partMessKey, Object[] params) {
		this(partMessKey, params, null);
	}

	public ConditionException(int partMessKey, Throwable cause) {
		this(partMessKey, null, cause);
	}

	public ConditionException(int partMessKey, Object[] params, Throwable cause) {
		// The message is built from the key and params with DSException's text. The cause is kept
		// as well.
		super(DSException.message(partMessKey, params, cause), cause);
		this.partMessKey = partMessKey;
		this.params = params;
	}

	public ConditionException(String message) {
		super(message);
		this.partMessKey = -1;
	}

	/** The message key this exception was raised with (-1 for a plain text message). */
	public int getPartMessKey() {
		return partMessKey;
	}

	public Object[] getParams() {
		return params;
	}
}
