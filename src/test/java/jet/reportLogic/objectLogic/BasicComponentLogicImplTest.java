/*
 * Tests the basic component logic against a minimal containment tree. Node keeps its children in a
 * Vector and sets their parent directly, and Leaf is a Node subclass used as the class to search
 * for. The logic is checked for adding at an index with removal from an old parent, for removing a
 * child, and for collecting descendants of a class.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import org.junit.Test;

public class BasicComponentLogicImplTest {

	static class Node extends JetObject implements JetContainable {
		Vector children = new Vector();

		public JetObject add(JetObject child) {
			children.addElement(child);
			child.setParentDirectly(this);
			return child;
		}

		public JetObject remove(JetObject child) {
			// A child not in the list keeps its parent, and null is returned.
			if (!children.removeElement(child)) {
				return null;
			}
			child.setParentDirectly(null);
			return child;
		}

		public void broadcast(JetObject obj, int type) {
		}

		public Vector getChildren() {
			return children;
		}
	}

	static class Leaf extends Node {
	}

	private final BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();

	@Test
	public void addPutsTheChildAtTheIndexAndTakesItFromItsOldParent() {
		Node a = new Node();
		Node b = new Node();
		Node x = new Node();
		Node y = new Node();
		Node z = new Node();
		logic.add(a, x);
		logic.add(a, y);
		logic.add(b, z);

		// z moves from b to index 1 of a, between x and y, and b is left empty.
		logic.add(a, z, 1);
		assertEquals(3, a.getChildren().size());
		assertSame(z, a.getChildren().elementAt(1));
		assertSame(a, z.getParent());
		assertEquals(0, b.getChildren().size());

		// -1 and an index past the end append
		logic.add(a, x, -1);
		assertSame(x, a.getChildren().lastElement());
	}

	@Test
	public void removeTakesTheChildOutAndGivesNullForAnObjectWithoutParent() {
		Node a = new Node();
		Node x = new Node();
		logic.add(a, x);
		assertSame(x, logic.remove(x));
		assertNull(x.getParent());
		assertEquals(0, a.getChildren().size());
		// A second remove finds no parent and gives null instead of failing.
		assertNull(logic.remove(x));
	}

	@Test
	public void posterityIsCollectedInTreeOrderBelowTheRootOnly() {
		Leaf root = new Leaf();
		Node n = new Node();
		Leaf l1 = new Leaf();
		Leaf l2 = new Leaf();
		Leaf l3 = new Leaf();
		logic.add(root, n);
		logic.add(n, l1);
		logic.add(n, l2);
		logic.add(root, l3);

		Vector found = new Vector();
		// The root is itself a Leaf but is not collected. The search goes depth first, so n's
		// leaves come before l3, and n, being only a Node, is skipped.
		logic.getAllPosterityComponentByClass(root, Leaf.class, found);
		assertEquals(3, found.size());
		assertSame(l1, found.get(0));
		assertSame(l2, found.get(1));
		assertSame(l3, found.get(2));
	}
}
