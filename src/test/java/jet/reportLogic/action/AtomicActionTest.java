/*
 * Checks the position paths TabulaAction keeps for undo. A path of child indexes from a root leads
 * back to the same object, and the root itself has an empty path. An object outside the given root
 * has no path, and a path broken by a removal leads to null. Node is a small container that keeps
 * its children in a Vector and sets parent links directly.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import org.junit.Test;

public class AtomicActionTest {

	static class Node extends JetObject implements JetContainable {
		Vector children = new Vector();

		public JetObject add(JetObject child) {
			children.addElement(child);
			// The parent link is set here so that walking up from c reaches root.
			child.setParentDirectly(this);
			return child;
		}

		public JetObject remove(JetObject child) {
			children.removeElement(child);
			child.setParentDirectly(null);
			return child;
		}

		public void broadcast(JetObject obj, int type) {
		}

		public Vector getChildren() {
			return children;
		}
	}

	@Test
	public void positionsLeadBackToTheSameObjectAndOnlyUnderTheirRoot() {
		// The positions a tabular edit keeps for undo.
		TabulaAction action = new TabulaAction();
		Node root = new Node();
		Node a = new Node();
		Node b = new Node();
		Node c = new Node();
		root.add(a);
		root.add(b);
		b.add(c);

		assertSame(root, action.getCheckPosRoot(c));
		int[] pos = action.checkPos(root, c);
		// c is child 0 of b, and b is child 1 of root, so the path is {1, 0}, outermost index
		// first.
		assertArrayEquals(new int[] { 1, 0 }, pos);
		assertSame(c, action.getObjAtPos(root, pos));
		assertEquals(0, action.checkPos(root, root).length);

		// an object outside the root has no position, and a stale position leads nowhere
		assertNull(action.checkPos(a, c));
		// After c is removed, b has no child 0, so the saved path {1, 0} leads to nothing.
		b.remove(c);
		assertNull(action.getObjAtPos(root, pos));
	}
}
