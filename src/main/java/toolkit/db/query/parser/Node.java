package toolkit.db.query.parser;

/**
 * A node of the tree that QueryParser builds from a statement. Children are kept in order of the
 * text; a node can be taken out of its parent when the reader of the tree restructures it.
 */
public interface Node {

	/**
	 * QueryParser calls jjtClose through its close helper once a node's children are in place.
	 */
	public void jjtOpen();

	public void jjtClose();

	/**
	 * The parent link is what lets a reader walk up from a column reference to its clause.
	 */
	public void jjtSetParent(Node n);

	public Node jjtGetParent();

	public void jjtAddChild(Node n, int i);

	public Node jjtGetChild(int i);

	public int jjtGetNumChildren();

	/** Removes the child at index i; the following children move up by one. */
	public void jjtRemoveChild(int i);

	/** Removes the given child, if it is one of this node's children. */
	public void jjtRemoveChild(Node n);
}
