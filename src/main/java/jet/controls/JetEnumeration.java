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
	/** the value of each name when the names were added with their own values, else null: the value is the index */
	private int[] codes;

	public JetEnumeration() {
	}

	/** an enumeration whose names are added with add(String, Integer) */
	public JetEnumeration(JetObject owner, String name) {
		super(owner, name);
		// Starts with no names and value 0.
		names = new String[0];
		value = defval = new Integer(0);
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
		// Dropping the codes makes every value an index again.
		this.codes = null;
	}

	/** adds a name with its value; several names may share one value, the first one is shown */
	public void add(String name, Integer code) {
		// The first add turns indexes into codes: names A, B, then add("C", 10), give codes 0, 1,
		// 10, so old values still match.
		int n = names == null ? 0 : names.length;
		String[] newNames = new String[n + 1];
		int[] newCodes = new int[n + 1];
		for (int i = 0; i < n; i++) {
			newNames[i] = names[i];
			newCodes[i] = codes == null ? i : codes[i];
		}
		newNames[n] = name;
		newCodes[n] = code.intValue();
		names = newNames;
		codes = newCodes;
	}

	private int codeAt(int i) {
		return codes == null ? i : codes[i];
	}

	/** @return the current value */
	public int getCurKey() {
		return intValue();
	}

	public int intValue() {
		// Anything but an Integer reads as 0.
		return value instanceof Integer ? ((Integer) value).intValue() : 0;
	}

	/** @return the current value, its code as an Integer */
	public Object get() {
		return new Integer(intValue());
	}

	public void set(int i) {
		// Any number is accepted, even one with no name; toString then shows the number.
		value = new Integer(i);
	}

	public void set(String s) {
		if (s == null || s.trim().length() == 0) {
			value = defval;
			return;
		}
		s = s.trim();
		// Names are tried before numbers, so a name "2" wins over the number 2. With codes, a
		// matched name stores its code, not its index.
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (s.equalsIgnoreCase(names[i])) {
					value = new Integer(codeAt(i));
					return;
				}
		try {
			value = new Integer(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			// Text that is neither a name nor a number throws.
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

	/** sets the value by its name (or its number as text) */
	public void setValue(String s) {
		set(s);
	}

	/** the text form is the index */
	public String toUnitString() {
		// With codes this is the code, e.g. 10, not the index.
		return String.valueOf(intValue());
	}

	/** @return the name of the current value, its index as text when the name is unknown */
	public String toString() {
		int i = intValue();
		if (codes != null) {
			// When names share a code, the first of them is shown.
			for (int k = 0; k < codes.length; k++)
				if (codes[k] == i)
					return names[k];
		} else if (names != null && i >= 0 && i < names.length)
			return names[i];
		return String.valueOf(i);
	}


	public int getPropType() {
		return 3;
	}

	public int[] getMatchingSqlType() {
		return NUMBER_SQL_TYPES;
	}
}
