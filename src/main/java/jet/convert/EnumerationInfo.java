package jet.convert;

/** A property whose value is one of a list of names. */
public interface EnumerationInfo extends PropInfo {
	/**
	 * The position of the chosen name in the list of names.
	 */
	public int intValue();
}
