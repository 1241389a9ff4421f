package jet.controls;

/** A property of its own kind that stores itself as bytes. */
public abstract class JetCustomerProperty extends JetProperty implements BytedProperty {
	public JetCustomerProperty() {
	}

	public JetCustomerProperty(JetObject owner, String name) {
		super(owner, name);
	}

	public java.beans.PropertyEditor getEditor() {
		return null;
	}
}
