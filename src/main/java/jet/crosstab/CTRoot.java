package jet.crosstab;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import jet.connect.DbValue;
import jet.connect.Record;

/**
 * The apex of a crosstab header tree (column or row header). It holds how records are read into
 * the tree: the record index of each header field and of its sort field, and the values bound to
 * the nodes of each layer.
 */
public class CTRoot extends CTNode {
	// sort orders of CTHdrDef.getOrder()
	static final int ASCENDING = 0, DESCENDING = 1;

	/**
	 * Never null after construction. defs[l] is the header field of the nodes of layer l + 1, that
	 * is of the children of the nodes of layer l.
	 */
	private CTHdrDef[] defs;
	/**
	 * The record index of the header field of each layer. When null, cells are read by field name;
	 * a negative or missing entry gives the node a null value.
	 */
	private int[] hdrRMIndex;
	/**
	 * When set, sort values are read by index even for layers without a sort field name.
	 */
	private int[] hdrSortRMIndex;
	private int[][][] colBindValueRMIndex;
	private Object[][][] colDefaultValues;
	private int[][][] rowBindValueRMIndex;
	private Object[][][] rowDefaultValues;
	// how many times the node list is repeated, one a measure when the measure titles come first
	private int repeat = 1;
	private boolean xAxis;

	public CTRoot(CTHdrDef[] defs, boolean xAxis) {
		super(null, 0, null, xAxis);
		// A null defs gives depth 0, so addPath returns the root itself.
		this.defs = defs == null ? new CTHdrDef[0] : defs;
		this.xAxis = xAxis;
	}

	/**
	 * The number of header fields, that is the layer of the leaves of a full tree.
	 */
	final public int getDepth() {
		return defs.length;
	}

	final public CTHdrDef[] getDefs() {
		return defs;
	}

	public void setHdrRMIndex(int[] index) {
		hdrRMIndex = index;
	}

	public void setHdrSortRMIndex(int[] index) {
		hdrSortRMIndex = index;
	}

	/**
	 * @param index [layer][summary column][value]: the record index each bound column value is
	 * read from, -1 for the default value
	 */
	public void setColBindValueRMIndex(int[][][] index) {
		colBindValueRMIndex = index;
	}

	public void setColDefaultValues(Object[][][] values) {
		colDefaultValues = values;
	}

	public void setRowBindValueRMIndex(int[][][] index) {
		rowBindValueRMIndex = index;
	}

	public void setRowDefaultValues(Object[][][] values) {
		rowDefaultValues = values;
	}

	final void setRepeat(int repeat) {
		// Values below 1 are kept as 1, so a non-empty tree never gives an empty list.
		this.repeat = repeat < 1 ? 1 : repeat;
	}

	/**
	 * The nodes in the order of the columns (or rows) they give: each node that is not a leaf gives
	 * the total of its children, placed before them when totalFirst is true and after them
	 * otherwise. The list is repeated once a measure when the measure titles come first.
	 */
	public Vector getNodeList(boolean totalFirst) {
		Vector once = new Vector();
		collect(totalFirst ? -1 : 1, false, once);
		if (repeat == 1)
			return once;
		Vector rv = new Vector();
		// The same node objects are added again, not copies: 3 nodes repeated 2 times give 6
		// entries, each node twice.
		for (int i = 0; i < repeat; i++)
			rv.addAll(once);
		return rv;
	}

	/**
	 * The leaf for the values of the record, made with the nodes on its path when missing.
	 */
	CTNode addPath(Record rec) {
		CTNode node = this;
		for (int l = 0; l < defs.length; l++) {
			// cellOf hands back a clone, so the node holds its own value object and not the
			// record's cell.
			DbValue v = cellOf(rec, hdrRMIndex, l, defs[l] == null ? null : defs[l].getFldName());
			CTNode child = node.getChild(v);
			if (child == null) {
				child = new CTNode(node, l + 1, v, xAxis);
				String sortFld = defs[l] == null ? null : defs[l].getSortFldName();
				// With no index table and no sort field name, sortValue stays unset and
				// compareNodes falls back to the node's value.
				if (hdrSortRMIndex != null || (sortFld != null && sortFld.length() > 0))
					child.sortValue = cellOf(rec, hdrSortRMIndex, l, sortFld);
				// Binding happens only when a node is first made, so the bound values come from
				// the first record with that path.
				bind(child, rec);
				node.addChild(child);
			}
			node = child;
		}
		return node;
	}

	/**
	 * Binds the values of a node made from the record, after the binding of its layer.
	 */
	void bind(CTNode node, Record rec) {
		int l = node.layer;
		// Layers past the end of the bound arrays get no bound values. When an index table is set,
		// its default table must be at least as long.
		if (colBindValueRMIndex != null && l < colBindValueRMIndex.length)
			node.setColBindValues(rec, colBindValueRMIndex[l], colDefaultValues[l]);
		if (rowBindValueRMIndex != null && l < rowBindValueRMIndex.length)
			node.setRowBindValues(rec, rowBindValueRMIndex[l], rowDefaultValues[l]);
	}

	/**
	 * A copy of the cell of the record at the index of the layer, or of the named cell when no index
	 * is bound; null when the record has no such cell.
	 */
	private static DbValue cellOf(Record rec, int[] index, int layer, String name) {
		DbValue cell = null;
		if (index != null) {
			// An index table shorter than defs, or a negative entry, gives null rather than an
			// exception.
			if (layer < index.length && index[layer] >= 0)
				cell = rec.getCell(index[layer]);
		} else if (name != null && name.length() > 0) {
			cell = rec.getCell(name);
		}
		return cell == null ? null : (DbValue) cell.clone();
	}

	/**
	 * Orders the children of every node by the sort order of their header field: ascending,
	 * descending, or (any other order) as the records came.
	 */
	void sort() {
		sort(this);
	}

	private void sort(CTNode node) {
		// Leaves end the recursion.
		if (node.children.isEmpty())
			return;
		CTHdrDef def = node.layer < defs.length ? defs[node.layer] : null;
		// A layer without a header definition sorts ascending.
		final int order = def == null ? ASCENDING : def.getOrder();
		// Any other order leaves the children as they were added, in the order the records came.
		if (order == ASCENDING || order == DESCENDING) {
			// Collections.sort is stable, so children with equal keys keep the order of the
			// records.
			Collections.sort(node.children, new Comparator() {
				public int compare(Object o1, Object o2) {
					int c = compareNodes((CTNode) o1, (CTNode) o2);
					// Negating the result also moves null values last.
					return order == DESCENDING ? -c : c;
				}
			});
		}
		for (int i = 0, n = node.children.size(); i < n; i++)
			sort((CTNode) node.children.elementAt(i));
	}

	private static int compareNodes(CTNode n1, CTNode n2) {
		DbValue v1 = n1.sortValue != null ? n1.sortValue : n1.value;
		DbValue v2 = n2.sortValue != null ? n2.sortValue : n2.value;
		// Null sorts before any value in ascending order, and two nulls are equal.
		if (v1 == null || v2 == null)
			return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		// Values of different classes are compared by their text, so for example "10" comes before
		// "9".
		if (v1.getClass() != v2.getClass())
			return v1.toString().compareTo(v2.toString());
		return v1.compareTo(v2);
	}
}
