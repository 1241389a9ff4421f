package prejoin;

import java.util.Vector;

/**
 * A join path: a named set of joins that connects tables.
 */
public class Path {
	private String name;
	private Vector joins = new Vector();
	private Vector tables = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Join[] getJoins() {
		Join[] result = new Join[joins.size()];
		// This returns a copy. getAllJoins returns the live vector, and setJoins and setTables
		// keep the vector they are given.
		joins.copyInto(result);
		return result;
	}

	public Vector getAllJoins() {
		return joins;
	}

	public void setJoins(Vector joins) {
		this.joins = joins;
	}

	/** The tables of the path, each once. */
	public Vector getTables() {
		return tables;
	}

	public void setTables(Vector tables) {
		this.tables = tables;
	}
}
