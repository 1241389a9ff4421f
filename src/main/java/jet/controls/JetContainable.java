package jet.controls;

import java.util.Vector;

import jet.util.Containable;

/** A JetObject that holds child objects. */
public interface JetContainable extends Containable {
	/** adds the child and makes this its parent; @return the child */
	public JetObject add(JetObject child);

	/** removes the child; @return it, or null when it was not a child */
	public JetObject remove(JetObject child);

	/** tells the children of a change of the given type in obj */
	public void broadcast(JetObject obj, int type);

	public Vector getChildren();
}
