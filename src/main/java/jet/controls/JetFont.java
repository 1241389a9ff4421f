/*
 * Behaves as JetString; the constructor without a default gives the face Arial.
 */
package jet.controls;

/** A font face name property. */
public class JetFont extends JetString {
	public JetFont() {
	}

	public JetFont(JetObject owner, String name) {
		super(owner, name, "Arial");
	}

	public JetFont(JetObject owner, String name, String def) {
		super(owner, name, def);
	}
}
