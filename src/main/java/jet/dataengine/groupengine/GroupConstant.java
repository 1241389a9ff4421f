package jet.dataengine.groupengine;

/**
 * The orders groups are sorted in, as numbers and as the names the report templates keep.
 */
public class GroupConstant {
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;
	/** The groups keep the order in which their values first come in. */
	public static final int ORIGINAL = 2;

	/**
	 * Indexed by the constants above, so ORDER_NAMES[DESCENDING] is "DESCENDING"; the two must
	 * stay in step.
	 */
	private static final String[] ORDER_NAMES = { "ASCENDING", "DESCENDING", "ORIGINAL" };

	/** The number of an order name, in any case; an unknown or empty name is ascending. */
	public static int getOrderForString(String order) {
		if (order != null) {
			for (int i = 0; i < ORDER_NAMES.length; i++) {
				// The name is trimmed and matched ignoring case, so " descending " gives 1.
				if (ORDER_NAMES[i].equalsIgnoreCase(order.trim()))
					return i;
			}
		}
		return ASCENDING;
	}

	/** The name of an order number; an unknown number gives the name of ascending. */
	public static String getStringForOrder(int order) {
		if (order < 0 || order >= ORDER_NAMES.length)
			return ORDER_NAMES[ASCENDING];
		return ORDER_NAMES[order];
	}
}
