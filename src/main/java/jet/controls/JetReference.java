package jet.controls;

/**
 * A property referring to another object of the same tree. It keeps the object, or its name
 * until the name can be resolved through the owner's naming table. The referred object records
 * the owner as one of its referencers.
 */
public class JetReference extends JetProperty {
	public JetReference() {
	}

	public JetReference(JetObject owner, String name) {
		super(owner, name);
	}

	/** @return the referred object, resolving a stored name; null when there is none */
	public Object getObject() {
		if (isChangeByOther())
			return getChangeByObject();
		return getValue();
	}

	public Object getValue() {
		// Names are resolved on read. While the owner's tree cannot name the object, the stored
		// name stays the value.
		if (value instanceof String && owner != null) {
			JetObject obj = null;
			try {
				obj = owner.nameToObject(nameOf((String) value));
			} catch (Error e) {
				// the owner is not yet in a tree with a naming table
			}
			if (obj != null)
				attach(obj);
		}
		return value;
	}

	protected String nameOf(String text) {
		return text;
	}

	private void attach(Object obj) {
		// The old referred object drops the owner as referencer before the new one gains it.
		detach();
		value = obj;
		if (obj instanceof JetObject && owner != null)
			((JetObject) obj).addReferencer(owner);
	}

	private void detach() {
		if (value instanceof JetObject && owner != null)
			((JetObject) value).removeReferencer(owner);
	}

	/** refers to the object of the given name; null clears the reference */
	public void set(String name) {
		// The old object is detached before the name is stored, so referencer lists stay in step.
		// The name is resolved on the next getValue.
		detach();
		value = (name == null || name.length() == 0) ? null : name;
	}

	public void set(JetObject obj) {
		setObject(obj);
	}

	public void setObject(Object obj) {
		if (obj == null) {
			detach();
			value = null;
		} else if (obj instanceof String)
			set((String) obj);
		else
			attach(obj);
	}

	public void setReference(Object obj) {
		setObject(obj);
	}

	public void setUnitValue(String s) {
		set(s);
	}

	/** @return the name of the referred object, null when there is none */
	public String toUnitString() {
		if (value instanceof JetObject)
			return nameOfObject((JetObject) value);
		// While unresolved, the value is the stored name itself.
		return (String) value;
	}

	/** refers to the object of the instance name, resolved through the owner's naming table */
	public void setInstanceName(String name) {
		set(name);
		// The value is read once, so the name is resolved and the owner is registered as
		// referencer right away.
		getValue();
	}

	/** @return the instance name of the referred object, the stored name while it is not resolved */
	public String getRefName() {
		Object o = getValue();
		if (o instanceof JetObject)
			return ((JetObject) o).getInstName();
		return (String) o;
	}

	protected String nameOfObject(JetObject obj) {
		return obj.getInstName();
	}

	public String toString() {
		String s = toUnitString();
		return s == null ? "" : s;
	}
}
