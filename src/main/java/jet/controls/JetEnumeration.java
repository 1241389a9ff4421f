package jet.controls;

import jet.convert.EnumerationInfo;
import jet.naming.EnumerationConstant;

/**
 * A property that takes one of the names of an enumeration. The enumeration is given by its id
 * in EnumerationConstant; the value is the index of the name. set(String) takes a name (any
 * case) or an index.
 */
public class JetEnumeration extends JetProperty implements Integerable, EnumerationInfo {
	private int enumId = -1;
	private String[] names;

	public JetEnumeration() {
	}

	public JetEnumeration(JetObject owner, String name, int enumId) {
		super(owner, name);
		this.enumId = enumId;
		this.names = EnumerationConstant.getEnumeration(enumId);
		value = defval = new Integer(0);
	}

	public JetEnumeration(JetObject owner, String name, String[] names) {
		super(owner, name);
		this.names = names;
		value = defval = new Integer(0);
	}

	public int getEnumId() {
		return enumId;
	}

	public String[] getNames() {
		return names;
	}

	public void setEnumerationSet(String[] names) {
		this.names = names;
	}

	public int intValue() {
		return value instanceof Integer ? ((Integer) value).intValue() : 0;
	}

	/** @return the name of the current value, its index as text when the name is unknown */
	public String get() {
		int i = intValue();
		if (names != null && i >= 0 && i < names.length)
			return names[i];
		return String.valueOf(i);
	}

	public void set(int i) {
		value = new Integer(i);
	}

	public void set(String s) {
		if (s == null || s.trim().length() == 0) {
			value = defval;
			return;
		}
		s = s.trim();
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (s.equalsIgnoreCase(names[i])) {
					value = new Integer(i);
					return;
				}
		try {
			value = new Integer(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("\"" + s + "\" is not a value of " + key);
		}
	}

	public int getInt() {
		return intValue();
	}

	public void setInt(int i) {
		set(i);
	}

	public void setValue(int i) {
		set(i);
	}

	/** the text form is the index */
	public String toUnitString() {
		return String.valueOf(intValue());
	}

	public String toString() {
		return get();
	}

	public int getPropType() {
		return 3;
	}
}
