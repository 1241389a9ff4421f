package jet.formula;

import java.io.Serializable;

/**
 * A node of the SQL where tree of a formula, made when the formula can be handed to the
 * database. attr is the kind of node: 0 +, 1 -, 2 *, 3 /, 6 <, 7 >, 8 =, 9 <=, 10 >=, 11 <>,
 * 12 AND, 13 OR, 14 NOT (of the right child), 20 an SQL constant (value is its text), 21 a
 * field or parameter (value is its name).
 */
public class SqlwNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private int attr;
	/**
	 * null for operator nodes.
	 */
	private String value;
	/**
	 * null for leaves and for NOT.
	 */
	private SqlwNode lchild;
	private SqlwNode rchild;

	/** a leaf: a constant or a name */
	public SqlwNode(int attr, String value) {
		this.attr = attr;
		this.value = value;
	}

	/** an operator over its operands; NOT has the right one only */
	public SqlwNode(int attr, SqlwNode lchild, SqlwNode rchild) {
		this.attr = attr;
		this.lchild = lchild;
		this.rchild = rchild;
	}

	public int getAttr() {
		return attr;
	}

	public String getValue() {
		return value;
	}

	public SqlwNode getLchild() {
		return lchild;
	}

	public SqlwNode getRchild() {
		return rchild;
	}
}
