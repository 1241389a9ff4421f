package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * A dimension of a cube query: its name, the key its members are made of and the key whose values
 * are shown for them (the member key itself when none is given).
 */
public class Dimension {
	private String name;
	private NormalKey key;
	private NormalKey displayKey;

	public Dimension(String name, NormalKey key, NormalKey displayKey) throws DSException {
		// An empty name counts as missing; displayKey may be null.
		if (name == null || name.length() == 0 || key == null)
			throw new DSException("A dimension needs a name and a key.");
		this.name = name;
		this.key = key;
		this.displayKey = displayKey;
	}

	public String getName() {
		return name;
	}

	public NormalKey getKey() {
		return key;
	}

	public NormalKey getDisplayKey() {
		// Never null, since the constructor refuses a null key.
		return displayKey != null ? displayKey : key;
	}
}
