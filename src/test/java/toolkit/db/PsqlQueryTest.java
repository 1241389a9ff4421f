/*
 * Checks how PsqlQuery binds its joins to its own tables. updatePsqlJoins points each join at the
 * table and column found at the join's stored indexes and reports joins whose table is gone;
 * getTablesForUnselectedCols lists the tables that have no selected column.
 */
package toolkit.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class PsqlQueryTest {

	private static PsqlTable table(String name) {
		PsqlTable t = new PsqlTable(null, "APP", name, name);
		t.addPsqlColumn(new PsqlColumn("ID", java.sql.Types.INTEGER, null, 10, 10, 0, 10, 0, null, false));
		return t;
	}

	@Test
	public void joinsAreBoundAgainToTheTablesAtTheirIndexes() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable orders = table("ORDERS"), lines = table("LINES");
		q.vTables.addElement(orders);
		q.vTables.addElement(lines);
		// Column lookup by name ignores case, so id finds ID.
		PsqlJoin join = new PsqlJoin(q.vTables, orders, lines, orders.getColumnByName("id"),
				lines.getColumnByName("ID"), "=");
		q.vPsqlJoin.addElement(join);

		// a copy of the query has copies of the tables
		PsqlQuery copy = new PsqlQuery();
		copy.vTables.addElement(orders.getCopy());
		copy.vTables.addElement(lines.getCopy());
		copy.vPsqlJoin.addElement(join.getCopy());
		// updatePsqlJoins binds the copied join to the table copies at its indexes, and
		// getResolveErrors stays null because every join resolved.
		copy.updatePsqlJoins();
		PsqlJoin bound = (PsqlJoin) copy.vPsqlJoin.elementAt(0);
		assertSame(copy.vTables.elementAt(1), bound.getTableTo());
		assertSame(((PsqlTable) copy.vTables.elementAt(0)).getColumns().elementAt(0), bound.getColumnFrom());
		assertNull(copy.getResolveErrors());
	}

	@Test
	public void aJoinWhoseTableIsGoneIsReportedAndDroppedUnlessChecking() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable orders = table("ORDERS"), lines = table("LINES");
		q.vTables.addElement(orders);
		q.vTables.addElement(lines);
		q.vPsqlJoin.addElement(new PsqlJoin(q.vTables, orders, lines, orders.getColumnByName("ID"),
				lines.getColumnByName("ID"), "="));
		// Removing LINES leaves the join's to-index of 1 past the end of the table list.
		q.vTables.removeElementAt(1);
		// With checkId set, the unresolved join is kept and marked as not resolved; with it
		// cleared, the next update drops the join.
		q.checkId = true;
		q.updatePsqlJoins();
		assertEquals(1, q.vPsqlJoin.size());
		assertTrue(((PsqlJoin) q.vPsqlJoin.elementAt(0)).isNotResolved());
		assertNotNull(q.getResolveErrors());
		q.checkId = false;
		q.updatePsqlJoins();
		assertEquals(0, q.vPsqlJoin.size());
	}

	/** Tables none of whose columns is selected are listed; computed columns select no table. */
	@Test
	public void tablesWithoutSelectedColumnsAreListed() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable orders = table("ORDERS"), lines = table("LINES"), items = table("ITEMS");
		q.vTables.addElement(orders);
		q.vTables.addElement(lines);
		q.vTables.addElement(items);
		q.vSelCols.addElement(new PsqlSelColumn(orders, orders.getColumnByName("ID")));
		PsqlSelColumn byIndex = new PsqlSelColumn(null, "ID", 0, null, 0, 0, 0, 10, 1, null, false);
		// A select column with no table names its table by index, and index 2 is ITEMS, so ITEMS
		// counts as selected.
		byIndex.tableIndex = 2;
		q.vSelCols.addElement(byIndex);
		PsqlSelColumn comp = new PsqlSelColumn(lines, "X", 0, null, 0, 0, 0, 10, 1, null, false);
		comp.setCompCol(true);
		q.vSelCols.addElement(comp);
		java.util.Vector v = q.getTablesForUnselectedCols();
		assertEquals(1, v.size());
		assertSame(lines, v.elementAt(0));
	}
}
