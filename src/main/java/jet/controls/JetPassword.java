package jet.controls;

/** A password property; the designer shows it masked. */
public class JetPassword extends JetString {
	public JetPassword() {
	}

	public JetPassword(JetObject owner, String name) {
		super(owner, name);
	}

	public JetPassword(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
