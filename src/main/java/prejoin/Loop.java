package prejoin;

import java.util.Vector;

/**
 * A loop of joins: tables joined in a ring, with the JoinsSet between each table and the next.
 */
public class Loop {
	private Vector tables;
	private Vector joinsSets;

	public Loop(Vector tables, Vector joinsSets) {
		this.tables = tables;
		this.joinsSets = joinsSets;
	}

	public Vector getTables() {
		return tables;
	}

	/** The JoinsSet of each pair of neighbouring tables of the ring. */
	public Vector getJoins() {
		return joinsSets;
	}

	/** Two loops are equal when they go through the same tables, wherever they start. */
	public boolean equals(Object o) {
		if (!(o instanceof Loop))
			return false;
		Vector other = ((Loop) o).tables;
		// containsAll ignores order and direction, so [A,B,C] equals [C,A,B] and [A,C,B].
		return tables.size() == other.size() && tables.containsAll(other);
	}

	public int hashCode() {
		int h = 0;
		for (int i = 0; i < tables.size(); i++)
			h += tables.elementAt(i).hashCode();
		return h;
	}
}
