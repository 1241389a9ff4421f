package jet.textobj;

/**
 * A prop that is on or off, written as a keyword without (on) or with a 0 parameter (off).
 */
public class ToggleProp extends Prop {

	public ToggleProp(String propName) {
		super(propName, TOGGLE);
	}

	/**
	 * 1 for "true" or "on", 0 for "false" or "off", otherwise -1.
	 */
	public int getOrgValue(String value) {
		// Case is ignored; null or any other text gives -1.
		if ("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value))
			return 1;
		if ("false".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value))
			return 0;
		return -1;
	}
}
