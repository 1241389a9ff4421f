package jet.datastream;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class TOCNodeTest {

	private static TOCNode node(String display, int page) {
		TOCNode n = new TOCNode();
		n.setName(display);
		n.setValue(display);
		n.setNodeDisplayValue(display);
		n.setPage(page);
		return n;
	}

	/**
	 * Refreshing the table of contents for a page points no entry before its parent's page and
	 * drops the entries without display text; the tree is then written node by node, each with
	 * the byte count of its properties and its number of children.
	 */
	@Test
	public void refreshedTreeIsWrittenNodeByNode() throws Exception {
		TOCNode root = node("Orders", 2);
		TOCNode east = node("East", 1);
		root.add(east);
		// This entry has no display text, so the refresh drops it.
		root.add(new TOCNode());
		root.add(node("West", 4));
		root.refreshCurrentPageNode(3);
		assertEquals(2, root.getNodeCount());
		// East asked for page 1 but its parent is on page 2, so East is moved to page 2; West, on
		// page 4, is kept there.
		assertEquals(2, east.getPage());
		assertEquals(4, ((TOCNode) root.getNode(1)).getPage());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TOCNode.output(new DataOutputStream(bytes), root);
		// Each of the three written nodes adds two ints to its properties, its byte count and its
		// child count: 3 times 8 bytes.
		assertEquals(root.getTotalLength() + 3 * 8, bytes.size());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(root.getLength(), in.readInt());
		in.skipBytes(root.getLength());
		assertEquals(2, in.readInt());
		assertEquals(east.getLength(), in.readInt());
		// East's properties begin with the int 4, followed by the four UTF-8 bytes of its text.
		assertEquals(4, in.readInt());
		assertEquals("East", new String(in.readNBytes(4), "UTF-8"));
	}

	/** An entry whose display text is built empty at run time is dropped as well. */
	@Test
	public void anEntryWithARuntimeEmptyTextIsDropped() {
		TOCNode root = node("Orders", 1);
		root.add(node("East", 1));
		// This is a new String rather than the literal, so the drop must go by content, not by
		// reference.
		root.add(node(new String(""), 1));
		root.refreshCurrentPageNode(1);
		assertEquals(1, root.getNodeCount());
	}
}
