package jet.util;

import java.util.Hashtable;

/** An object whose properties can be read by name or by number. */
public interface PropertySetable {
	public Hashtable getProperties();

	public Propertiable getPropertyByName(String name);

	/**
	 * The same properties as getPropertyByName, reached by number.
	 */
	public Propertiable getProperty(short type);
}
