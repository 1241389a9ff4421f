package prejoin;

import java.util.Vector;

/**
 * The joins between one pair of tables, in either direction.
 */
public class JoinsSet {
	private String table1, table2;
	private Vector joins = new Vector();

	public JoinsSet(String table1, String table2) {
		this.table1 = table1;
		this.table2 = table2;
	}

	/** Whether the set joins the two tables, in either order. */
	public boolean equals(String tableA, String tableB) {
		// This does not override equals(Object), so Vector.contains and indexOf compare sets by
		// identity. A null table1 throws NullPointerException.
		return (table1.equals(tableA) && table2.equals(tableB)) || (table1.equals(tableB) && table2.equals(tableA));
	}

	public void add(Join join) {
		// Joins that are equal by Join.equals are dropped, so a join added twice counts once.
		if (!joins.contains(join))
			joins.addElement(join);
	}

	public Vector getJoins() {
		return joins;
	}

	public String getTable1() {
		return table1;
	}

	public String getTable2() {
		return table2;
	}
}
