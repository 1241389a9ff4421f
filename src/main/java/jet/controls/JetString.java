package jet.controls;

/** A text property. */
public class JetString extends JetProperty {
	public JetString() {
	}

	public JetString(JetObject owner, String name) {
		super(owner, name);
	}

	public JetString(JetObject owner, String name, String def) {
		super(owner, name);
		value = defval = def;
	}

	public String get() {
		return (String) value;
	}

	public void set(String s) {
		value = s;
	}

	public String toUnitString() {
		return (String) value;
	}
}
