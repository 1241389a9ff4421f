package jet.naming;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Property names shared by many classes, by number. The names are read from the resource
 * bundle resource/JRPropertyName (key: the number); a number the bundle does not name gets
 * "Property" followed by the number, so every number still has its own name.
 */
public class PropertyNameConstant {
	/**
	 * A missing bundle is no error: every number then gets its "Property" name.
	 */
	private static final int SIZE = 2048;
	private static final String BUNDLE = "resource/JRPropertyName";

	public static final String[] PROPERTY_NAMES = new String[SIZE];

	static {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(BUNDLE);
		} catch (MissingResourceException e) {
		}
		for (int i = 0; i < SIZE; i++) {
			String name = null;
			if (bundle != null) {
				try {
					name = bundle.getString(String.valueOf(i));
				} catch (MissingResourceException e) {
				}
			}
			// Example: number 7 with no key "7" in the bundle is named "Property7".
			PROPERTY_NAMES[i] = name != null ? name : "Property" + i;
		}
	}

	public static String getNameByID(int id) {
		// Only numbers 0 to 2047 have a slot.
		if (id < 0 || id >= SIZE)
			throw new IllegalArgumentException("No property name number " + id);
		return PROPERTY_NAMES[id];
	}
}
