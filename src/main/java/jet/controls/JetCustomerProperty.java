package jet.controls;

/** A property of its own kind that stores itself as bytes. */
public abstract class JetCustomerProperty extends JetProperty implements BytedProperty {
	/** true until a value is set: the value object of a customer property is made at once and is never null */
	protected boolean isnull = true;

	public JetCustomerProperty() {
	}

	public JetCustomerProperty(JetObject owner, String name) {
		super(owner, name);
	}

	public boolean isNull() {
		// Null while no value was set, even though the value object exists.
		return isnull || super.isNull();
	}

	/** tells the listeners of the property about the change in the event */
	protected void propertyChanged(java.beans.PropertyChangeEvent e) {
		// Only the event's old value is passed on; its new value is not used here.
		firePropertyChange(e.getOldValue());
	}

	/** called after a change was told to the listeners; a subclass that keeps state built from the value overrides it */
	protected void propertyChanged() {
	}

	public java.beans.PropertyEditor getEditor() {
		// This class gives no editor.
		return null;
	}
}
