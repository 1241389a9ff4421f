/*
 * Writes a small object tree in the text template form with LoaderNoCache.save and reads it back
 * with LoaderNoCache. It checks that instance names, string, number, reference and byte
 * properties, change-by data and the root's naming count all survive. Root is a minimal container
 * and naming root with reference counting, and Leaf holds one property of each kind. Handwritten
 * files check that broken syntax, an unknown class and a version above BinaryJetC.VERSION each
 * raise ReadFailureException with their own message id, while old text with no version line is
 * still read.
 */
package jet.jetc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBytes;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetReference;
import jet.controls.JetRootable;
import jet.controls.JetString;

import org.junit.Test;

public class JetCTextFormTest {
	/**
	 * Keeps children in insertion order, holds the naming table, counts and version, and counts
	 * refer and free calls; broadcast and clearMem do nothing.
	 */
	public static class Root extends JetObject implements JetContainable, JetRootable {
		Vector children = new Vector();
		Hashtable table = new Hashtable(), count = new Hashtable();
		int refs, version;
		public JetString title = new JetString(this, "Title", "");

		/**
		 * Besides storing the child, sets the child's parent to this root.
		 */
		public JetObject add(JetObject child) {
			children.add(child);
			child.setParent(this);
			return child;
		}
		public JetObject remove(JetObject child) {
			children.remove(child);
			return child;
		}
		public void broadcast(JetObject obj, int type) {}
		public Vector getChildren() { return children; }
		public Hashtable getNamingTable() { return table; }
		public void setNamingTable(Hashtable t) { table = t; }
		public Hashtable getNamingCount() { return count; }
		public void setNamingCount(Hashtable c) { count = c; }
		public int getVersion() { return version; }
		public void setVersion(int v) { version = v; }
		public void refer() { refs++; }
		public void free() { refs--; }
		public int getRefCount() { return refs; }
		public void clearMem() {}
	}

	/**
	 * One property of each kind the text form writes: a string with default "none", a number with
	 * default 3, a reference by instance name and raw bytes.
	 */
	public static class Leaf extends JetObject {
		public JetString text = new JetString(this, "Text", "none");
		public JetNumber size = new JetNumber(this, "Size", 3);
		public JetReference other = new JetReference(this, "Other");
		public JetBytes data = new JetBytes(this, "Data");
	}

	/**
	 * With text, the file holds it as UTF-8; null leaves an empty file for save to write into.
	 */
	private static File temp(String text) throws Exception {
		File f = File.createTempFile("tmpl", ".rpt");
		f.deleteOnExit();
		if (text != null) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(text.getBytes("UTF-8"));
			out.close();
		}
		return f;
	}

	@Test
	public void textFormReadsBackTheTreeItWasWrittenFrom() throws Exception {
		Root root = new Root();
		// The title mixes quotes, a newline and a backslash, which the text form must escape on
		// write and undo on read.
		root.title.set("Sales \"2026\"\nby region\\all");
		Leaf a = (Leaf) root.add(new Leaf());
		Leaf b = (Leaf) root.add(new Leaf());
		a.setInstName("A");
		b.setInstName("B");
		a.size.set("42");
		// a refers to B by instance name; b's reference stays unset and must read back as null.
		a.other.set("B");
		a.data.set(new byte[] {0, 1, (byte) 0xff});
		// Change-by data is two names, each followed by the delimiter; the check compares the
		// whole saved strings.
		b.text.loadFullChangeBy("Field1" + jet.controls.JetProperty.CHANGEBY_DELIM + "Fmt1" + jet.controls.JetProperty.CHANGEBY_DELIM);
		// The naming count lives on the root and must come back as the same Integer.
		root.getNamingCount().put("Leaf", new Integer(2));
		File f = temp(null);
		// Report1 becomes the root's instance name in the file.
		LoaderNoCache.save(root, "Report1", f.getPath());

		Root copy = (Root) new LoaderNoCache(f.getPath()).loadObject(false);
		assertEquals("Report1", copy.getInstName());
		assertEquals(root.title.get(), copy.title.get());
		assertEquals(2, copy.getChildren().size());
		Leaf a2 = (Leaf) copy.getChildren().get(0), b2 = (Leaf) copy.getChildren().get(1);
		assertEquals("A", a2.getInstName());
		assertEquals("B", b2.getInstName());
		assertEquals(42, a2.size.get());
		// a's text was never set, so its default "none" must survive.
		assertEquals("none", a2.text.get());
		assertEquals("B", a2.other.toUnitString());
		assertNull(b2.other.toUnitString());
		assertArrayEquals(new byte[] {0, 1, (byte) 0xff}, a2.data.get());
		assertEquals(b.text.saveFullChangeBy(), b2.text.saveFullChangeBy());
		assertEquals(new Integer(2), copy.getNamingCount().get("Leaf"));
	}

	private static void assertRefused(String text, int id) throws Exception {
		try {
			new LoaderNoCache(temp(text).getPath()).loadObject(false);
			fail("read: " + text);
		} catch (ReadFailureException e) {
			assertEquals(id, e.getMsgId());
		}
	}

	@Test
	public void brokenOrTooNewTextIsRefusedWithItsFailure() throws Exception {
		// Root's real class name is used so each text below fails only for the fault it carries.
		String cls = Root.class.getName();
		// unclosed object, unclosed string, unknown operator: the parser's failure
		assertRefused("65600\nclass " + cls + " \"R\" {\n", 200054);
		assertRefused("65600\nclass " + cls + " \"R\" {\nTitle = \"open\n}\n", 200054);
		assertRefused("65600\nclass " + cls + " \"R\" {\nTitle ~ \"x\"\n}\n", 200054);
		// a class that is not there
		assertRefused("65600\nclass no.such.Type \"R\" {\n}\n", 200056);
		// a version newer than this reader
		assertRefused((BinaryJetC.VERSION + 1) + "\nclass " + cls + " \"R\" {\n}\n", 200034);
	}

	@Test
	public void oldTextWithoutVersionLineIsRead() throws Exception {
		// With no version line the first line is the class line itself, and the name and title are
		// still read.
		Root r = (Root) new LoaderNoCache(temp("class " + Root.class.getName() + " \"Old\" {\n  Title = \"t\"\n}\n").getPath()).loadObject(false);
		assertEquals("Old", r.getInstName());
		assertEquals("t", r.title.get());
	}
}
