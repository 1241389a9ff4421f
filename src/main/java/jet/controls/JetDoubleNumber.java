/*
 * Keeps its value as a Double; ints and floats are widened and text is parsed into one.
 */
package jet.controls;

/** A decimal number property. */
public class JetDoubleNumber extends JetNumber {
	public JetDoubleNumber() {
	}

	public JetDoubleNumber(JetObject owner, String name) {
		this(owner, name, 0);
	}

	public JetDoubleNumber(JetObject owner, String name, double def) {
		super(owner, name);
		value = defval = new Double(def);
	}

	public double getDouble() {
		return doubleValue();
	}

	public void set(int i) {
		value = new Double(i);
	}

	public void set(float f) {
		value = new Double(f);
	}

	/**
	 * Empty or null text restores the default; other text goes to Double.parseDouble, so "1e3"
	 * gives 1000.0.
	 */
	public void set(String s) {
		if (s == null || s.trim().length() == 0)
			value = defval;
		else
			value = new Double(Double.parseDouble(s.trim()));
	}
}
