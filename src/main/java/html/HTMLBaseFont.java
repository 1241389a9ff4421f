package html;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a parsed HTML page: an element with its (lower-case) tag name, attributes and
 * children, or a piece of text. The node the parser returns is the page itself (no tag name); it
 * also holds the page's title.
 */
public class HTMLBaseFont {
	/**
	 * Null for a text node and for the page node; the compositor treats any node without a tag as
	 * text.
	 */
	String tag;
	String text;
	Hashtable attributes = new Hashtable();
	Vector children = new Vector();
	HTMLBaseFont parent;
	String title;

	/** The page node. */
	HTMLBaseFont() {
	}

	/** An element. */
	HTMLBaseFont(String tag) {
		this.tag = tag;
	}

	/** A piece of text; entities are already replaced by their characters. */
	static HTMLBaseFont textNode(String text) {
		// A text node is a page-like node with text set, so both have a null tag.
		HTMLBaseFont node = new HTMLBaseFont();
		node.text = text;
		return node;
	}

	/**
	 * Sets the parent, which list numbering and the parser's closing of open elements walk back
	 * up.
	 */
	void add(HTMLBaseFont child) {
		child.parent = this;
		children.addElement(child);
	}

	public String getTag() {
		return tag;
	}

	/** The text of a text node, null for an element. */
	public String getText() {
		return text;
	}

	/** The value of the attribute (name in lower case), null when it is not set. */
	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	/** The child nodes, HTMLBaseFont elements. */
	public Vector getChildren() {
		return children;
	}

	/** The title of the page. */
	public String getTitle() {
		return title;
	}
}
