package jet.convert;

/** A named value of a node, as the converters read it. */
public interface PropInfo {
	public String getName();

	/**
	 * The raw value; its type depends on the property.
	 */
	public Object getObject();
}
