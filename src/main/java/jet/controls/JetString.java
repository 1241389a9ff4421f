package jet.controls;

/** A text property. */
public class JetString extends JetProperty {
	public JetString() {
	}

	/** an unset text reads as empty, as the templates' callers take it */
	public JetString(JetObject owner, String name) {
		this(owner, name, "");
	}

	public JetString(JetObject owner, String name, String def) {
		super(owner, name);
		value = defval = def;
	}

	public String get() {
		return (String) value;
	}

	public void set(String s) {
		Object old = value;
		value = s;
		// Fires only on a real change: null to null, or a text equal to the old one, stays silent.
		if (old == null ? s != null : !old.equals(s))
			firePropertyChange(old);
	}

	public String toUnitString() {
		return (String) value;
	}
}
