package jet.controls;

/** A property that only holds the name of the object giving its value. */
public class JetChangeBy extends JetString {
	public JetChangeBy() {
	}

	public JetChangeBy(JetObject owner, String name) {
		super(owner, name);
	}

	public String toUnitString() {
		// The unit text is the name of the object giving the value, not this property's text.
		return getChangeByObjectName();
	}
}
