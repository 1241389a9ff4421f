package jet.reportLogic.objectInfo;

import java.util.Hashtable;

/**
 * What the infos of a map's parts share: the part's instance name and its properties by name.
 * A property value is a text; when it is marked, the value names what the property is taken
 * from (a parameter or a formula) instead.
 */
public abstract class PropertiesInfo {

	private Hashtable properties = new Hashtable();
	private Hashtable marks = new Hashtable();
	private String instName;

	public Hashtable getProperties() {
		return properties;
	}

	public Hashtable getMarks() {
		return marks;
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	/**
	 * The value of the property, or null when it has none.
	 */
	public String getPropertyVal(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * True when the value of the property names what it is taken from.
	 */
	public boolean isPropertyChangeBy(String name) {
		return Boolean.TRUE.equals(marks.get(name));
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String name, String value, boolean changeBy) {
		// Removing the mark with the value means no mark outlives its property.
		if (value == null) {
			properties.remove(name);
			marks.remove(name);
			return;
		}
		properties.put(name, value);
		// Setting an unmarked value clears an earlier mark on the same name.
		if (changeBy) {
			marks.put(name, Boolean.TRUE);
		} else {
			marks.remove(name);
		}
	}

	/**
	 * Adds the properties and marks to those there are.
	 */
	public void appendProperties(Hashtable properties, Hashtable marks) {
		// Entries with a name already present are replaced. Hashtable takes no null keys or
		// values, and a null table throws.
		this.properties.putAll(properties);
		this.marks.putAll(marks);
	}

	/**
	 * The properties and marks given take the place of those there are.
	 */
	public void resetAllProperties(Hashtable properties, Hashtable marks) {
		// Copies are made, so later changes to the tables given do not reach this info.
		this.properties = new Hashtable(properties);
		this.marks = new Hashtable(marks);
	}

	/**
	 * The value read from a description is a text, quoted or not.
	 */
	public void setXMLProperty(String name, String value, boolean quoted) {
		// quoted is not used here. A value read is always stored unmarked.
		setProperty(name, value, false);
	}

	protected int intProperty(String name, int defaultValue) {
		String value = getPropertyVal(name);
		// Blank or non-integer text gives the default. " 120 " gives 120, and "12.5" gives the
		// default.
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
