package jet.controls;

/** A whole number property; float values are kept as given and read back as numbers. */
public class JetNumber extends JetProperty implements Integerable {
	public JetNumber() {
	}

	public JetNumber(JetObject owner, String name) {
		this(owner, name, 0);
	}

	public JetNumber(JetObject owner, String name, int def) {
		super(owner, name);
		value = defval = new Integer(def);
	}

	protected Number number() {
		// A value that is not a Number, null included, reads as 0.
		return value instanceof Number ? (Number) value : new Integer(0);
	}

	public int get() {
		return number().intValue();
	}

	public int intValue() {
		return number().intValue();
	}

	public long longValue() {
		return number().longValue();
	}

	public short shortValue() {
		return number().shortValue();
	}

	public float floatValue() {
		return number().floatValue();
	}

	public double doubleValue() {
		return number().doubleValue();
	}

	public void set(int i) {
		value = new Integer(i);
	}

	public void set(long l) {
		value = new Long(l);
	}

	public void set(float f) {
		value = new Float(f);
	}

	public void set(double d) {
		value = new Double(d);
	}

	/** parses a whole number, or a decimal one; an empty text gives the default */
	public void set(String s) {
		// An empty text restores the default, which is null after the no-argument constructor.
		if (s == null || s.trim().length() == 0) {
			value = defval;
			return;
		}
		s = s.trim();
		try {
			// The narrowest type is tried first: "12" gives an Integer, "3000000000" a Long and
			// "1.5" a Double. Other text throws NumberFormatException.
			value = new Integer(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			try {
				value = new Long(Long.parseLong(s));
			} catch (NumberFormatException e2) {
				value = new Double(Double.parseDouble(s));
			}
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

	/** 5, a plain number; 4 is the type of a length in units (JetUnitNumber) */
	public int getPropType() {
		return 5;
	}

	public int[] getMatchingSqlType() {
		return NUMBER_SQL_TYPES;
	}
}
