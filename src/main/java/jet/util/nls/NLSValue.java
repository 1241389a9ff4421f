package jet.util.nls;

/**
 * A localized value with the priority of the locale it was found for (see
 * NLSToolKit.parsePrority: the lower, the more specific). An empty value stands for none.
 */
public class NLSValue {
	/** the priority of an empty value, below every locale */
	public static final int NO_PRIORITY = Integer.MAX_VALUE;

	private String value;
	private int priority;

	public NLSValue(String value, int priority) {
		this.value = value;
		this.priority = priority;
	}

	/** @return an empty value */
	public static NLSValue empty() {
		// A new object on each call, with a priority below any locale.
		return new NLSValue(null, NO_PRIORITY);
	}

	public String getStringValue() {
		return value;
	}

	public boolean isEmptyValue() {
		// Only a null text is empty; any other text, however short, counts as found and ends a
		// look-up.
		return value == null;
	}

	public int getValuePrority() {
		return priority;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
