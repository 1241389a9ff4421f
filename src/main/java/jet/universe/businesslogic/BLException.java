package jet.universe.businesslogic;

/**
 * An error of a business view, named by its message key (a number) with the values the message
 * is filled with.
 */
public class BLException extends Exception {
	private int messageKey;
	private Object[] params;

	public BLException(int messageKey, Object[] params) {
		// The message is built from the key and params; key 2 with {"ORDERS", "CUSTOMERS"} gives
		// "[BL-2] ORDERS, CUSTOMERS".
		super(message(messageKey, params));
		this.messageKey = messageKey;
		// The array is kept as given, not copied.
		this.params = params;
	}

	public int getMessageKey() {
		return messageKey;
	}

	public Object[] getParams() {
		return params;
	}

	/** "[BL-key] value, value ...". */
	private static String message(int key, Object[] params) {
		StringBuffer sb = new StringBuffer("[BL-").append(key).append(']');
		// Null params give just "[BL-key]".
		if (params != null) {
			for (int i = 0; i < params.length; i++)
				sb.append(i == 0 ? " " : ", ").append(params[i]);
		}
		return sb.toString();
	}
}
