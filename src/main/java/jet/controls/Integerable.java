package jet.controls;

/** A property whose value can be stored as an int in a report file. */
public interface Integerable {
	/**
	 * JetBoolean gives 1 or 0, JetColor the ARGB int, JetEnumeration the stored code.
	 */
	public int getInt();

	public void setInt(int value);
}
