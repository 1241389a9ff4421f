package jet.controls;

import java.util.Vector;

/**
 * A text property whose choices depend on the context of its owner (for example the style
 * ids and classes that apply to it); the owner fills the list when it is asked for.
 */
public class JetContextList extends JetStringList {
	public JetContextList() {
	}

	public JetContextList(JetObject owner, String name) {
		super(owner, name);
	}

	public Vector getList() {
		// The owner refills the choices on every call, so they follow its current context; without
		// an owner they stay as last set.
		if (owner != null)
			owner.fillContextList(this);
		return super.getList();
	}

	/** a list given as the object is the choices (as a style sheet hands them), else the value */
	public void setObject(Object value) {
		// A Vector goes to the choices, not to the value.
		if (value instanceof Vector)
			setList((Vector) value);
		else
			super.setObject(value);
	}
}
