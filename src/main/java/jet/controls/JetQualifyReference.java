package jet.controls;

/** A reference stored by the qualified name (instance names of the ancestors and the object). */
public class JetQualifyReference extends JetReference {
	public JetQualifyReference() {
	}

	public JetQualifyReference(JetObject owner, String name) {
		super(owner, name);
	}

	protected String nameOfObject(JetObject obj) {
		// Saving by the qualified name instead of the instance name is the only change from
		// JetReference. Resolving still goes through nameToObject.
		return obj.getQualifyName();
	}
}
