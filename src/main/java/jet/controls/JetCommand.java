package jet.controls;

/** A text property edited by its own editor in the designer. */
public class JetCommand extends JetString {
	public JetCommand() {
	}

	public JetCommand(JetObject owner, String name) {
		super(owner, name);
	}

	public JetCommand(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
