package jet.controls;

/** A list of names chosen from several, joined in one text. */
public class JetMultiSel extends JetString {
	public JetMultiSel() {
	}

	public JetMultiSel(JetObject owner, String name) {
		super(owner, name);
	}

	public JetMultiSel(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
