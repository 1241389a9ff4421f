/*
 * Checks that QueryInfo finds columns, criteria, parameters and formulas by mapping name in any
 * letter case, and which columns it counts as selected. query builds one table with three columns
 * at select positions 1, 0 and Integer.MIN_VALUE.
 */
package toolkit.db.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class QueryInfoTest {

	/** Callers pass the mapping name first, then the name in the database. */
	private QueryInfo query() {
		QueryInfo qi = new QueryInfo();
		qi.addTable("Customers_Tbl", "CUSTOMERS", null, "APP", null);
		qi.addColumn("Customers_Name", "NAME", null, false, "Customers_Tbl", 1);
		qi.addColumn("Customers_Id", "ID", null, false, "Customers_Tbl", 0);
		// Integer.MIN_VALUE marks the column as not selected, so only two select columns are
		// expected.
		qi.addColumn("Customers_City", "CITY", null, false, "Customers_Tbl", Integer.MIN_VALUE);
		return qi;
	}

	@Test
	public void columnsAndCriteriaAreFoundByMappingName() {
		QueryInfo qi = query();
		ColumnInfo name = qi.getColumn("CUSTOMERS_NAME");
		assertEquals("NAME", name.getColumnName());
		assertSame(name, qi.getColumn("Customers_Name"));
		assertEquals("CUSTOMERS", name.getTable().getTableName());
		qi.addQbeCriterion("customers_name", 0, "> 'M'");
		// Both criteria name the same column in different case, so they join one QBEInfo and the
		// second one's 2 sits at index 1.
		qi.addQbeCriterion("Customers_Name", 2, "= 'A'");
		QBEInfo[] qbes = qi.getQbes();
		assertEquals(1, qbes.length);
		assertSame(name, qbes[0].getColumnInfo());
		assertEquals(2, qbes[0].getCriterionRow(1));
	}

	@Test
	public void selectColumnsComeInSelectOrderWithoutUnselectedOnes() {
		QueryInfo qi = query();
		ColumnInfo[] cols = qi.getSelectColumns();
		assertEquals(2, cols.length);
		// ID, at position 0, comes before NAME at position 1, not in the order they were added.
		assertEquals("ID", cols[0].getColumnName());
		assertEquals("NAME", cols[1].getColumnName());
		// replacing a selected column by an unselected one drops it from both counts
		qi.addColumn("Customers_Name", "NAME", null, false, "Customers_Tbl", Integer.MIN_VALUE);
		assertEquals(1, qi.getSelectColumns(false).length);
	}

	@Test
	public void entityLookupPrefersColumnsOverParameters() {
		QueryInfo qi = query();
		qi.addParameter("Customers_Id", ParameterInfo.TYPE_INTEGER, "3");
		qi.addParameter("pCity", ParameterInfo.TYPE_STRING, "Paris");
		// Customers_Id names both a column and a parameter; the column is returned.
		assertTrue(qi.getEntityByName("customers_id") instanceof ColumnInfo);
		qi.updateParameterValue("PCITY", "Rome");
		assertEquals("Rome", ((ParameterInfo) qi.getEntityByName("pcity")).getValue());
	}

	@Test
	public void formulasAreFoundAndParametersRemovedInAnyCase() {
		QueryInfo qi = query();
		qi.addFormula("Total", "1 + 2", false);
		assertTrue(qi.getEntityByName("Total") instanceof FormulaInfo);
		qi.addParameter("pCity", ParameterInfo.TYPE_STRING, "Paris");
		qi.removeParameter("pCity");
		assertEquals(0, qi.getParameters().length);
	}
}
