/*
 * Adds nothing to JetString but its own type, which marks the text as long.
 */
package jet.controls;

/** A long text property. */
public class JetBigString extends JetString {
	public JetBigString() {
	}

	public JetBigString(JetObject owner, String name) {
		super(owner, name);
	}

	public JetBigString(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
