package jet.controls;

/** A true/false property; the text form is "true" or "false". */
public class JetBoolean extends JetProperty implements Integerable {
	public JetBoolean() {
	}

	public JetBoolean(JetObject owner, String name) {
		this(owner, name, false);
	}

	public JetBoolean(JetObject owner, String name, boolean def) {
		super(owner, name);
		// Value and default share one Boolean, so set((String) null) restores this default.
		value = defval = def ? Boolean.TRUE : Boolean.FALSE;
	}

	public boolean get() {
		// An unset (null) value reads as false.
		return value != null && ((Boolean) value).booleanValue();
	}

	public boolean booleanValue() {
		return get();
	}

	public void set(boolean b) {
		value = b ? Boolean.TRUE : Boolean.FALSE;
	}

	/** "true" (any case) and "1" are true, anything else false */
	public void set(String s) {
		// Null text restores the default instead of setting false.
		if (s == null) {
			value = defval;
			return;
		}
		// Trimmed, so " TRUE " is true, while "yes", "on" and "2" are false.
		s = s.trim();
		set(s.equalsIgnoreCase("true") || s.equals("1"));
	}

	public void setValue(boolean b) {
		set(b);
	}

	public int getInt() {
		return get() ? 1 : 0;
	}

	public void setInt(int i) {
		set(i != 0);
	}

	public String toString() {
		return get() ? "true" : "false";
	}

	public int getPropType() {
		return 1;
	}

	/** a flag may come from a boolean or a number column */
	public int[] getMatchingSqlType() {
		// A new array on each call: BIT and BOOLEAN first, then the number types; with 8 number
		// types it holds 10.
		int[] t = new int[NUMBER_SQL_TYPES.length + 2];
		t[0] = java.sql.Types.BIT;
		t[1] = java.sql.Types.BOOLEAN;
		System.arraycopy(NUMBER_SQL_TYPES, 0, t, 2, NUMBER_SQL_TYPES.length);
		return t;
	}
}
