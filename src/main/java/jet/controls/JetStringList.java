package jet.controls;

import java.util.Vector;

/** A text property offered with a list of choices. */
public class JetStringList extends JetString {
	private Vector list;

	public JetStringList() {
	}

	public JetStringList(JetObject owner, String name) {
		super(owner, name);
	}

	public JetStringList(JetObject owner, String name, String def) {
		super(owner, name, def);
	}

	public Vector getList() {
		return list;
	}

	public void setList(Vector list) {
		this.list = list;
	}

	/** sets the default, and the value too while it is still unset */
	public void setDefault(String def) {
		// A value still equal to the old default follows the new default, while a value set by the
		// user is kept. No change event is fired here.
		if (value == null || value.equals(defval))
			value = def;
		defval = def;
	}
}
