package jet.crosstab;

/**
 * One cell of a header grid: the value of a header node, or the total text of a node.
 */
public class CTHdrCell {
	private CTNode node;
	// true for a value cell, false for a total (text) cell
	private boolean type;
	private Object value;

	public CTHdrCell(CTNode node, boolean type, Object value) {
		this.node = node;
		this.type = type;
		this.value = value;
	}

	/**
	 * True when the cell shows the value of its node, false when it shows the total text of its
	 * node.
	 */
	final public boolean getType() {
		return type;
	}

	final public Object getValue() {
		return value;
	}

	final public CTNode getNode() {
		return node;
	}

	/**
	 * A null value prints as "null".
	 */
	public String toString() {
		return String.valueOf(value);
	}
}
