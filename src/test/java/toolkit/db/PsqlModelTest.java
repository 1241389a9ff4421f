/*
 * Exercises the query model classes: building qualified and quoted names with PsqlTable and
 * PsqlColumn, renaming through a SQLMapInfo, finding tables in a list by name and alias, writing
 * join operators for outer joins, spotting aggregate expressions, and copying a select column into
 * another query's tables.
 */
package toolkit.db;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import toolkit.db.api.SQLMapInfo;

public class PsqlModelTest {

	@Test
	public void tableNamesFollowTheQualifiedNamePattern() {
		// The first argument sets how much of the name is written: 0 gives the table alone, 1
		// gives owner.table and 2 gives catalog.owner.table.
		assertEquals("ORDERS", PsqlTable.getQaulifiedName(0, "SALES", "APP", "ORDERS", "Orders", "", "\"", "", null));
		assertEquals("APP.ORDERS", PsqlTable.getQaulifiedName(1, "SALES", "APP", "ORDERS", "Orders", "", "\"", "", null));
		assertEquals("SALES.APP.ORDERS",
				PsqlTable.getQaulifiedName(2, "SALES", "APP", "ORDERS", "Orders", "", "\"", "", null));
		// a blank owner is left out, and a name with a space is quoted
		assertEquals("SALES.\"ORDER LINES\"",
				PsqlTable.getQaulifiedName(2, "SALES", " ", "ORDER LINES", "Lines", "", "\"", "", null));

		// a column is qualified by the table's correlation name when it has one
		PsqlTable t = new PsqlTable("SALES", "APP", "ORDERS", "Orders");
		assertEquals("APP.ORDERS", t.getQaulifiedNameCorr(1, "", "\"", "", null));
		t.setCorrelationName("o");
		assertEquals("o", t.getQaulifiedNameCorr(1, "", "\"", "", null));
	}

	@Test
	public void aNameAnalyserMapReplacesOnlyTheNamesItGives() {
		SQLMapInfo map = new SQLMapInfo();
		map.getTabMap().put("ORDERS", "ORDERS_2024");
		// An empty mapping leaves the name as it was, so LINES stays APP.LINES, while a mapped
		// name replaces the whole qualified name, owner included.
		map.getTabMap().put("LINES", "");
		map.getColMap().put("ORDERS_ID", "ORDER_ID");
		assertEquals("ORDERS_2024", PsqlTable.getQaulifiedName(1, null, "APP", "ORDERS", "Orders", "", "\"", "", map));
		assertEquals("APP.LINES", PsqlTable.getQaulifiedName(1, null, "APP", "LINES", "Lines", "", "\"", "", map));
		// The second argument Orders_ID finds the key ORDERS_ID, so case is ignored in the lookup;
		// Other_ID has no entry, so the plain name ID is kept.
		assertEquals("ORDER_ID", PsqlColumn.getQuotedName("ID", "Orders_ID", "", "\"", "", map));
		assertEquals("ID", PsqlColumn.getQuotedName("ID", "Other_ID", "", "\"", "", map));
	}

	@Test
	public void tablesAreFoundByNameOrMappingNameAndAlias() {
		Vector tables = new Vector();
		PsqlTable plain = new PsqlTable(null, "APP", "ORDERS", "Orders");
		PsqlTable aliased = new PsqlTable(null, "APP", "ORDERS", "Orders");
		aliased.setCorrelationName("o2");
		tables.addElement(plain);
		tables.addElement(aliased);
		// Owner and table match without regard to case; with the alias check on, the correlation
		// name must match too, again ignoring case, and an unknown alias finds nothing.
		assertSame(plain, PsqlTable.getTableByName(tables, null, "app", "orders", null, false));
		assertSame(aliased, PsqlTable.getTableByName(tables, null, "APP", "Orders", "O2", true));
		assertNull(PsqlTable.getTableByName(tables, null, "APP", "Orders", "x", true));
		assertSame(aliased, PsqlTable.getTableByTable(tables, aliased.getCopy()));
	}

	@Test
	public void outerJoinsWrittenInTheWhereClauseMarkTheKeptSide() {
		Vector tables = new Vector();
		PsqlTable a = new PsqlTable(null, "APP", "ORDERS", "Orders");
		PsqlTable b = new PsqlTable(null, "APP", "ORDERS", "Orders");
		b.setCorrelationName("o2");
		tables.addElement(a);
		tables.addElement(b);
		PsqlJoin join = new PsqlJoin(tables, a, b, new PsqlColumn(), new PsqlColumn(), "<");
		assertEquals(1, join.getIndexOfTableTo());
		assertTrue(join.isSelfJoin());
		assertEquals("<", join.getOperatorString(false));
		join.setOuterJoin(PsqlJoin.LEFT_OUTER_JOIN);
		// the left join's operands are swapped, so its operator is mirrored
		assertEquals(">*", join.getOperatorString(false));
		join.setOuterJoin(PsqlJoin.FULL_OUTER_JOIN);
		// A full outer join marks both sides with *, and once setSql92 is on the plain operator
		// comes back without marks.
		assertEquals("*<*", join.getOperatorString(false));
		join.setSql92(true);
		assertEquals("<", join.getOperatorString(false));
		assertEquals("==", PsqlJoin.getOperatorString("=", true, false, false, false, false));
	}

	@Test
	public void aggregateExpressionsAreRecognised() {
		// Aggregate names count only as whole words, in any case and with a space allowed before
		// the bracket, so SUMMARY and MAXIMUM don't match; null is not an aggregate either.
		assertTrue(PsqlSelColumn.isAggrExpression("sum (Orders.Amount) / 2"));
		assertTrue(PsqlSelColumn.isAggrExpression("COUNT(*)"));
		assertFalse(PsqlSelColumn.isAggrExpression("Orders.SUMMARY"));
		assertFalse(PsqlSelColumn.isAggrExpression("MAXIMUM(x)"));
		assertFalse(PsqlSelColumn.isAggrExpression(null));
	}

	@Test
	public void aCopiedSelectColumnIsBoundToTheEqualTableOfTheOtherQuery() {
		PsqlTable t = new PsqlTable(null, "APP", "ORDERS", "Orders");
		PsqlSelColumn col = new PsqlSelColumn(t, "ID", java.sql.Types.INTEGER, null, 10, 10, 0, 10, 0, null, false);
		col.getConditionsVector().addElement("> 3");
		Vector otherTables = new Vector();
		PsqlTable other = t.getCopy();
		otherTables.addElement(other);
		// The copy is bound to the equal table in otherTables and gets a conditions list of its
		// own, so adding to it leaves the original with one entry.
		PsqlSelColumn copy = col.getCopy(otherTables);
		assertSame(other, copy.getPsqlTable());
		copy.getConditionsVector().addElement("< 9");
		assertEquals(1, col.getConditionsVector().size());
		assertEquals("ORDERS", copy.getTableName());
	}
}
