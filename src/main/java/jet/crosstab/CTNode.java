package jet.crosstab;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;

/**
 * One node of a crosstab header tree. The root is layer 0 and stands for every record; a node of
 * layer n stands for the records whose first n header fields hold the values on its path. A leaf
 * gives a detail column (or row), every other node gives the total column of its children.
 */
public class CTNode {
	// key of the child of a record that has no value for the header field
	static final Object NULL_KEY = new Object();

	/**
	 * Shared by every tree. The lock keeps ids unique when trees are built on several threads.
	 */
	private static int serial = 0;

	CTNode parent;
	Vector children = new Vector();
	/**
	 * Keyed through the values' equals and hashCode. A null value is keyed by NULL_KEY, since
	 * Hashtable rejects null keys.
	 */
	Hashtable childIndex = new Hashtable();
	int layer;
	DbValue value;
	DbValue sortValue;
	/**
	 * Empty, not null, until bound.
	 */
	Object[] colBindValues = new Object[0];
	Object[] rowBindValues = new Object[0];
	// number of cells of this node whose values were set
	int valuesSet;
	private String id;

	CTNode(CTNode parent, int layer, DbValue value, boolean xAxis) {
		this.parent = parent;
		this.layer = layer;
		this.value = value;
		synchronized (CTNode.class) {
			this.id = (xAxis ? "x" : "y") + (serial++);
		}
	}

	final public int getLayer() {
		return layer;
	}

	final public DbValue getValue() {
		return value;
	}

	final public DbValue getSortValue() {
		return sortValue;
	}

	final public CTNode getParent() {
		return parent;
	}

	final public int getChildrenSize() {
		return children.size();
	}

	final public CTNode childAt(int index) {
		return (CTNode) children.elementAt(index);
	}

	final public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * The child holding the value, or null.
	 */
	final CTNode getChild(DbValue v) {
		return (CTNode) childIndex.get(v == null ? NULL_KEY : (Object) v);
	}

	final void addChild(CTNode child) {
		children.addElement(child);
		// A second child with an equal value replaces the first in the index but stays in the
		// list.
		childIndex.put(child.value == null ? NULL_KEY : (Object) child.value, child);
	}

	/**
	 * The bound values of the columns of this node; each element is an int array with one entry a
	 * summary column (element 0 holds the widths).
	 */
	final public Object[] getColBindValues() {
		return colBindValues;
	}

	final public Object[] getRowBindValues() {
		return rowBindValues;
	}

	/**
	 * Binds the column values of this node: a value whose record index is not negative is read
	 * from the record, any other value is the default.
	 *
	 * @param rm the record the node was made from, or null
	 * @param rmIndex record column indexes, [summary column][value]
	 * @param defValues default values, [summary column][value]
	 */
	public void setColBindValues(Record rm, int[][] rmIndex, Object[][] defValues) {
		colBindValues = bindValues(rm, rmIndex, defValues);
	}

	public void setRowBindValues(Record rm, int[][] rmIndex, Object[][] defValues) {
		rowBindValues = bindValues(rm, rmIndex, defValues);
	}

	private static Object[] bindValues(Record rm, int[][] rmIndex, Object[][] defValues) {
		// Row 0 sets the count of values, so every row of rmIndex and defValues must be at least
		// that long.
		if (rmIndex == null || rmIndex.length == 0)
			return new Object[0];
		int count = rmIndex[0].length;
		Object[] rv = new Object[count];
		for (int k = 0; k < count; k++) {
			int[] values = new int[rmIndex.length];
			for (int j = 0; j < rmIndex.length; j++) {
				int idx = rmIndex[j][k];
				// For example, rmIndex {{3,-1},{5,4}} gives two int arrays. The first reads
				// columns 3 and 5. The second takes defValues[0][1] and reads column 4.
				DbValue cell = (rm != null && idx >= 0) ? rm.getCell(idx) : null;
				if (cell instanceof DbNumber && !cell.isNull()) {
					values[j] = ((DbNumber) cell).intValue();
				} else {
					Object def = defValues[j][k];
					// A default that is not a Number gives 0. Numbers are truncated by intValue.
					values[j] = def instanceof Number ? ((Number) def).intValue() : 0;
				}
			}
			rv[k] = values;
		}
		return rv;
	}

	/**
	 * Called when the values of a cell of this node are set.
	 */
	final void onGroupValuesSet() {
		// Counts calls, so setting the same cell twice counts twice.
		valuesSet++;
	}

	/**
	 * True when some cell of this node holds values.
	 */
	final public boolean hasValues() {
		return valuesSet > 0;
	}

	/**
	 * Walks the cells under this node and the node on the argument stack, and has each of them
	 * aggregate itself. The top six entries of the stack are, from the top: a flag, the walking
	 * order, whether this node is on the x axis, the group table, the node of the other axis and
	 * the aggregation step (see CTGroup.traverse).
	 *
	 * @param aggMode -1 visits a node before its descendants, any other value after them
	 * @param axis 1 walks this node's subtree and, for each node of it, the other node's subtree;
	 * any other value walks this node's subtree only, pairing each node with the other node
	 * @param skipSelf true to leave this node itself out of the walk
	 */
	public void traverse(int aggMode, int axis, Stack argStack, boolean skipSelf) {
		int size = argStack.size();
		// Only these four entries are read here. The whole stack is passed on to each group.
		boolean traverseXY = ((Boolean) argStack.elementAt(size - 3)).booleanValue();
		Hashtable table = (Hashtable) argStack.elementAt(size - 4);
		CTNode other = (CTNode) argStack.elementAt(size - 5);
		int aggStep = ((Integer) argStack.elementAt(size - 6)).intValue();

		Vector mine = new Vector();
		collect(aggMode, skipSelf, mine);
		Vector others = new Vector();
		// Axis 1 pairs every node of both subtrees. Otherwise each node of this subtree is paired
		// with the other node alone.
		if (axis == 1)
			other.collect(aggMode, false, others);
		else
			others.addElement(other);

		for (int i = 0, n = mine.size(); i < n; i++) {
			CTNode node = (CTNode) mine.elementAt(i);
			for (int j = 0, m = others.size(); j < m; j++) {
				CTNode o = (CTNode) others.elementAt(j);
				// traverseXY true makes this node the x key of the group table.
				CTGroup group = traverseXY ? CTCrossTab.findGroup(table, node, o)
						: CTCrossTab.findGroup(table, o, node);
				if (group != null) {
					group.aggregateNode(aggStep, argStack);
				}
			}
		}
	}

	/**
	 * Adds this node and its descendants to the list, a node before its descendants when aggMode
	 * is -1 and after them otherwise.
	 */
	final void collect(int aggMode, boolean skipSelf, Vector list) {
		// skipSelf applies only to the node called, not to its descendants. For example, a root
		// with children a and b gives root, a, b in mode -1 and a, b, root otherwise.
		if (aggMode == -1 && !skipSelf)
			list.addElement(this);
		for (int i = 0, n = children.size(); i < n; i++) {
			((CTNode) children.elementAt(i)).collect(aggMode, false, list);
		}
		if (aggMode != -1 && !skipSelf)
			list.addElement(this);
	}

	/**
	 * Unique within the run, so it can key the cells of the group table.
	 */
	public String toString() {
		return id;
	}
}
