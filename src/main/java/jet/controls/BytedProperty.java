package jet.controls;

/** A property stored as a block of bytes in a report file. */
public interface BytedProperty {
	/**
	 * JetBytes returns an empty array, never null, when unset.
	 */
	public byte[] toByteArray();

	public void setByteArray(byte[] bytes);
}
