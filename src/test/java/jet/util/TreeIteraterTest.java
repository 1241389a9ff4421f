/*
 * Checks that TreeIterater walks a small tree of Node objects, which hand out their children as a
 * Vector through Containable. With false it walks in preorder, with true in postorder, and
 * getLevel gives the depth of the node that next returned last.
 */
package jet.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class TreeIteraterTest {
	static class Node implements Containable {
		String name;
		Vector children = new Vector();

		Node(String name, Node[] kids) {
			this.name = name;
			for (int i = 0; i < kids.length; i++)
				children.addElement(kids[i]);
		}

		public Vector getChildren() {
			return children;
		}
	}

	@Test
	public void theLevelIsTheDepthOfTheNodeReturnedLast() {
		Node leaf = new Node("leaf", new Node[0]);
		Node root = new Node("root", new Node[] {new Node("a", new Node[] {leaf}), new Node("b", new Node[0])});
		StringBuffer top = new StringBuffer();
		TreeIterater it = new TreeIterater(root, false);
		for (Object o = it.next(); o != null; o = it.next())
			top.append(((Node) o).name).append(it.getLevel()).append(' ');
		assertEquals("root0 a1 leaf2 b1 ", top.toString());
		StringBuffer up = new StringBuffer();
		// With true a node's children come before it, so leaf2 precedes a1 and root0 comes last.
		it = new TreeIterater(root, true);
		for (Object o = it.next(); o != null; o = it.next())
			up.append(((Node) o).name).append(it.getLevel()).append(' ');
		assertEquals("leaf2 a1 b1 root0 ", up.toString());
	}
}
