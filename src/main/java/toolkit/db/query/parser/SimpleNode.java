package toolkit.db.query.parser;

import java.util.Vector;

/**
 * Base of the tree nodes. image is the text of the node as the statement gives it; each node
 * sets it in initImage, which the parser calls when the node is complete.
 */
public class SimpleNode implements Node {

	protected Node parent;
	protected Vector children = new Vector();
	protected int id;
	protected QueryParser parser;
	protected String image;

	public SimpleNode(int id) {
		this.id = id;
	}

	public SimpleNode(QueryParser p, int id) {
		this(id);
		parser = p;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
		initImage();
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	public void jjtAddChild(Node n, int i) {
		// setSize pads with nulls, so a child can be set past the end; setting index 3 on a node
		// with 1 child leaves slots 1 and 2 null.
		if (i >= children.size())
			children.setSize(i + 1);
		children.setElementAt(n, i);
	}

	public Node jjtGetChild(int i) {
		return (Node)children.elementAt(i);
	}

	public int jjtGetNumChildren() {
		return children.size();
	}

	public void jjtRemoveChild(int i) {
		Node n = (Node)children.elementAt(i);
		children.removeElementAt(i);
		// The parent is cleared only if it still points here, so a child already attached
		// elsewhere keeps its new parent.
		if (n.jjtGetParent() == this)
			n.jjtSetParent(null);
	}

	public void jjtRemoveChild(Node n) {
		int i = children.indexOf(n);
		if (i >= 0)
			jjtRemoveChild(i);
	}

	/** Appends a child and makes this node its parent. */
	void addChild(Node n) {
		n.jjtSetParent(this);
		jjtAddChild(n, children.size());
	}

	public int getId() {
		return id;
	}

	/** Sets the image of the node; the default is the images of the children, space separated. */
	public void initImage() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			// Every child slot must hold a SimpleNode by now; a null or other Node here fails.
			String s = ((SimpleNode)children.elementAt(i)).getImage();
			// Children without an image add neither text nor a separating space.
			if (s == null)
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(s);
		}
		image = sb.toString();
	}

	public String getImage() {
		return image;
	}

	public String toString() {
		return image == null ? getClass().getName() : image;
	}
}
