package jet.controls;

/** A text property edited by its own editor in the designer. */
public class JetURLCommand extends JetString {
	/**
	 * Adds nothing to JetString, so only its type sets it apart.
	 */
	public JetURLCommand() {
	}

	public JetURLCommand(JetObject owner, String name) {
		super(owner, name);
	}

	public JetURLCommand(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
