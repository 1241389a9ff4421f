package jet.reportLogic.action;

import java.util.Vector;

/**
 * An edit made of atomic actions, done in order and undone in reverse.
 */
public class Action {

	/**
	 * Steps are kept in the order added, so index 0 is the first one done.
	 */
	private Vector atomicActions = new Vector();

	public void addAtomicAction(AtomicAction action) {
		atomicActions.addElement(action);
	}

	public AtomicAction getAtomicAction(int index) {
		return (AtomicAction) atomicActions.elementAt(index);
	}

	public int getAtomicActionCount() {
		return atomicActions.size();
	}
}
