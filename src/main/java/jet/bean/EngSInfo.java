package jet.bean;

import java.util.Hashtable;

/**
 * Information about the session an engine runs for (the browser or client that asked for the
 * report). The engine keeps it and hands it on to a user data source that takes an instance
 * (JRUserInstanceDataSource.setInstance), so the data source can see who it serves.
 */
public class EngSInfo {

	private Hashtable attributes = new Hashtable();

	public EngSInfo() {
	}

	public void setAttribute(String name, Object value) {
		// A null value removes the attribute, since a Hashtable can not hold null; getAttribute
		// then returns null.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Hashtable getAttributes() {
		return attributes;
	}
}
