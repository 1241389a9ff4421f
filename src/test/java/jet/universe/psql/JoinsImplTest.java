/*
 * Checks how `JoinsImpl` splits the tables of a query into a FROM text of SQL-92 outer joins and a
 * list of the remaining tables, as joins are added one by one. Every table is registered in the
 * query's table vector by the helper before any join names it. The expected texts show three
 * cases: a join from a table not yet placed to one already placed is written turned round, a
 * second join between two placed tables adds its condition with `AND` to the later table's `ON`,
 * and joins not written as SQL-92 leave their tables in the plain list.
 */
package jet.universe.psql;

import static org.junit.Assert.*;

import org.junit.Test;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlTable;

public class JoinsImplTest {

	/**
	 * Adds to the query a table of schema `APP` with no qualifier, mapping name equal to its name,
	 * and one INTEGER column `ID`.
	 */
	private static PsqlTable table(PsqlQuery q, String name) {
		PsqlTable t = new PsqlTable(null, "APP", name, name);
		t.addPsqlColumn(new PsqlColumn("ID", java.sql.Types.INTEGER, null, 10, 10, 0, 10, 0, null, false));
		q.vTables.addElement(t);
		return t;
	}

	/**
	 * Every join of these tests compares the two `ID` columns with `=`; the caller picks the
	 * outer-join kind and whether it is written as SQL-92.
	 */
	private static PsqlJoin join(PsqlQuery q, PsqlTable from, PsqlTable to, int outer, boolean sql92) {
		PsqlJoin j = new PsqlJoin(q.vTables, from, to, from.getColumnByName("ID"), to.getColumnByName("ID"), "=");
		j.setOuterJoin(outer);
		j.setSql92(sql92);
		return j;
	}

	@Test
	public void sql92OuterJoinsGoInTheFromClauseAndTheOtherTablesBeforeThem() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable customers = table(q, "CUSTOMERS"), orders = table(q, "ORDERS"), regions = table(q, "REGIONS");
		orders.setCorrelationName("o");
		JoinsImpl joins = new JoinsImpl(null, null, "Q");
		joins.setDbQuery(q);
		// The support info has a double quote as its second value, while the expected texts show
		// the names unquoted.
		joins.setSupportInfo("", "\"", "");
		// a left join of CUSTOMERS to ORDERS keeps all the customers
		joins.addPsqlJoin(join(q, customers, orders, PsqlJoin.LEFT_OUTER_JOIN, true));
		// an inner join and an outer join that is not SQL-92 stay in the WHERE clause
		joins.addPsqlJoin(join(q, customers, regions, PsqlJoin.INNER_JOIN, false));
		// `REGIONS` is named only by joins that are not SQL-92, so it is expected outside the
		// joined text.
		joins.addPsqlJoin(join(q, orders, regions, PsqlJoin.RIGHT_OUTER_JOIN, false));

		// The correlation name `o` follows the table name and qualifies that table's column in the
		// `ON`.
		assertEquals("CUSTOMERS LEFT OUTER JOIN ORDERS o ON (CUSTOMERS.ID = o.ID)", joins.getJoinedTables());
		assertEquals("REGIONS", joins.getNon_JoinedTables());
	}

	@Test
	public void aJoinAddedFromItsRightTableIsTurnedRound() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable a = table(q, "A"), b = table(q, "B"), c = table(q, "C");
		JoinsImpl joins = new JoinsImpl(null, null, "Q");
		joins.setDbQuery(q);
		joins.addPsqlJoin(join(q, a, b, PsqlJoin.FULL_OUTER_JOIN, true));
		// `B` is already placed and `C` is not, so this left join from `C` is written as a right
		// outer join adding `C`, with the `ON` kept as `C.ID = B.ID`.
		joins.addPsqlJoin(join(q, c, b, PsqlJoin.LEFT_OUTER_JOIN, true));
		assertEquals("A FULL OUTER JOIN B ON (A.ID = B.ID) RIGHT OUTER JOIN C ON (C.ID = B.ID)",
				joins.getJoinedTables());
		// All three tables appear in the joined text, so the list of the other tables is an empty
		// string.
		assertEquals("", joins.getNon_JoinedTables());
	}

	@Test
	public void aJoinOfTwoPlacedTablesNarrowsTheOnOfTheLaterOne() {
		PsqlQuery q = new PsqlQuery();
		PsqlTable a = table(q, "A"), b = table(q, "B"), c = table(q, "C"), d = table(q, "D");
		JoinsImpl joins = new JoinsImpl(null, null, "Q");
		joins.setDbQuery(q);
		joins.addPsqlJoin(join(q, a, b, PsqlJoin.LEFT_OUTER_JOIN, true));
		joins.addPsqlJoin(join(q, a, c, PsqlJoin.LEFT_OUTER_JOIN, true));
		joins.addPsqlJoin(join(q, a, d, PsqlJoin.LEFT_OUTER_JOIN, true));
		// `B` and `C` are both placed by earlier joins, so no new join is written: `B.ID = C.ID`
		// is added with `AND` to the `ON` of `C`, the later of the two.
		joins.addPsqlJoin(join(q, b, c, PsqlJoin.LEFT_OUTER_JOIN, true));
		assertEquals("A LEFT OUTER JOIN B ON (A.ID = B.ID) LEFT OUTER JOIN C ON (A.ID = C.ID AND B.ID = C.ID)"
				+ " LEFT OUTER JOIN D ON (A.ID = D.ID)", joins.getJoinedTables());
	}
}
