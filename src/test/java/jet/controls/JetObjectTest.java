/*
 * Builds small JetObject trees and checks what JetObject does on them: naming children, finding
 * objects and properties by name, deep copying, destroying and removing properties. Root is a bare
 * container and root that stores whatever naming tables and reference count it is given. Leaf
 * carries four properties that register themselves with it. Indexed supplies an index map whose B
 * entry lies past its array.
 */
package jet.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class JetObjectTest {
	/** a tree root that owns the naming table */
	public static class Root extends JetObject implements JetContainable, JetRootable {
		Vector children = new Vector();
		Hashtable table = new Hashtable();
		Hashtable count = new Hashtable();
		int refs, version;

		public JetObject add(JetObject child) {
			children.add(child);
			child.setParent(this);
			return child;
		}

		public JetObject remove(JetObject child) {
			child.beforeRemoved();
			children.remove(child);
			child.setParent(null);
			return child;
		}

		public void broadcast(JetObject obj, int type) {
		}

		public Vector getChildren() {
			return children;
		}

		public Hashtable getNamingTable() {
			return table;
		}

		public void setNamingTable(Hashtable t) {
			table = t;
		}

		public Hashtable getNamingCount() {
			return count;
		}

		public void setNamingCount(Hashtable c) {
			count = c;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int v) {
			version = v;
		}

		public void refer() {
			refs++;
		}

		public void free() {
			refs--;
		}

		public int getRefCount() {
			return refs;
		}

		public void clearMem() {
		}
	}

	/** a leaf with a text, a number, a length and a reference */
	public static class Leaf extends JetObject {
		/**
		 * Each property is built with this leaf as its owner, which is how the leaf ends up with
		 * the four property names checked by getPropNames.
		 */
		public JetString text = new JetString(this, "Text", "none");
		public JetNumber size = new JetNumber(this, "Size", 3);
		public JetUnitNumber width = new JetUnitNumber(this, "Width");
		public JetReference other = new JetReference(this, "Other");

		/**
		 * With this prefix the first child is named Leaf and the next Leaf1, as the first test
		 * expects.
		 */
		public String getInstancePrefix() {
			return "Leaf";
		}
	}

	/** a leaf whose index map gives B an index beyond its array */
	public static class Indexed extends JetObject {
		/**
		 * A maps to 0 and B to 2, but only two properties are ever added, so B's index is past the
		 * end of the array.
		 */
		private static final HashMap MAP = new HashMap();
		static {
			MAP.put("A", new Integer(0));
			MAP.put("B", new Integer(2));
		}

		public HashMap getIndecialMap() {
			return MAP;
		}
	}

	@Test
	public void childrenGetUniqueNamesAndAreFoundByName() {
		Root root = new Root();
		Leaf a = (Leaf) root.add(new Leaf());
		Leaf b = (Leaf) root.add(new Leaf());
		// The naming system is built only after both children are added; the first keeps the bare
		// prefix and the second gets the suffix 1.
		root.createNamingSystem();
		assertEquals("Leaf", a.getInstName());
		assertEquals("Leaf1", b.getInstName());
		assertSame(b, a.nameToObject("Leaf1"));
	}

	@Test
	public void propertiesAreSetAndReadByName() {
		Leaf leaf = new Leaf();
		leaf.nameToProperty("Text").setUnitValue("hello");
		leaf.nameToProperty("Size").set("42");
		// The width is set from its text form and read back as the same unit count.
		leaf.nameToProperty("Width").setUnitValue("5760");
		assertEquals("hello", leaf.text.get());
		assertEquals(42, leaf.size.get());
		assertEquals(5760, leaf.width.getUnit());
		assertEquals(4, leaf.getPropNames().length);
	}

	@Test
	public void deepDupCopiesValuesAndRedirectsReferences() {
		Root root = new Root();
		Leaf a = (Leaf) root.add(new Leaf());
		Leaf b = (Leaf) root.add(new Leaf());
		root.createNamingSystem();
		a.text.set("first");
		a.other.setObject(b);
		// The copy must be deep: a2.other points at b2, the copy of b, not at the original b.
		Root copy = (Root) root.deepDup();
		Leaf a2 = (Leaf) copy.getChildren().get(0);
		Leaf b2 = (Leaf) copy.getChildren().get(1);
		assertNotSame(a, a2);
		assertEquals("first", a2.text.get());
		assertSame(b2, a2.other.getObject());
	}

	@Test
	public void destroyedObjectDropsReferencesToIt() {
		Root root = new Root();
		Leaf a = (Leaf) root.add(new Leaf());
		Leaf b = (Leaf) root.add(new Leaf());
		root.createNamingSystem();
		a.other.setObject(b);
		// Setting the reference records a among b's referrers; destroying b uses that record to
		// clear a.other.
		assertTrue(b.getRefObjects().contains(a));
		b.destory();
		assertNull(a.other.getObject());
	}

	@Test
	public void indexBeyondTheArrayIsRefusedWithoutOverflow() {
		Indexed obj = new Indexed();
		new JetString(obj, "A", "a");
		new JetString(obj, "B", "b");
		// Removing B, whose index exceeds the array, must not throw, and A keeps its value.
		obj.remove("B");
		assertEquals("a", ((JetString) obj.nameToProperty("A")).get());
	}
}
