package jet.controls;

import java.util.Vector;

/** A named group of properties, as the designer's property sheet shows them. */
public class JetPropertyGroup {
	private String name;
	private Vector properties = new Vector();

	public JetPropertyGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Vector getProperties() {
		return properties;
	}

	public void addProperty(JetProperty prop) {
		// contains uses equals, which the properties shown do not override, so the same property
		// object is added only once.
		if (!properties.contains(prop))
			properties.addElement(prop);
	}

	public void removeProperty(JetProperty prop) {
		properties.removeElement(prop);
	}

	public String toString() {
		return name;
	}
}
