package jet.controls;

/** A property naming a data column, with the name shown to the user. */
public class JetColumnName extends JetString implements JetColumnable {
	private String dispName;

	public JetColumnName() {
	}

	public JetColumnName(JetObject owner, String name) {
		super(owner, name);
	}

	public JetColumnName(JetObject owner, String name, String def) {
		super(owner, name, def);
	}

	/** @return the display name, the column name when none is set */
	public String getDispName() {
		// Only a null display name falls back; an empty one is kept.
		return dispName == null ? get() : dispName;
	}

	public void setDispName(String s) {
		dispName = s;
	}
}
