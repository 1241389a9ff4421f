package com.mirevo.jdbc.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.Table;
import com.mirevo.jdbc.txt.TableWizard;

import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.sql.Types;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;

public class JObjectResultSetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The columns of a text table, as the query hands them to the result set. */
	private List columns(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name + ".csv");
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", true, 10);
		List list = new ArrayList();
		for (int i = 0; i < table.getColumns().size(); i++)
			list.add(new ColumnDesc((Column) table.getColumns().elementAt(i), table));
		return list;
	}

	private static List rows(JObjectResultSet rs, int width) throws Exception {
		List rows = new ArrayList();
		// One array is passed to every call, so each row's text is built before the next call.
		DbValue[] values = new DbValue[width];
		while (rs.nextRecord(values)) {
			String row = "";
			for (int i = 0; i < width; i++)
				row += (i > 0 ? " " : "") + values[i];
			rows.add(row);
		}
		return rows;
	}

	private static PsqlJoin join(String from, String fromColumn, String to, String toColumn) {
		PsqlJoin join = new PsqlJoin();
		join.setTableFrom(new PsqlTable(null, null, from, from));
		join.setTableTo(new PsqlTable(null, null, to, to));
		PsqlColumn c = new PsqlColumn();
		c.name = fromColumn;
		join.setColumnFrom(c);
		c = new PsqlColumn();
		c.name = toColumn;
		join.setColumnTo(c);
		return join;
	}

	/** Two text tables without a join give every pair of rows, the last table innermost. */
	@Test
	public void tablesWithoutJoinGiveEveryPair() throws Exception {
		List descs = columns("dept", "did,dname\n1,Sales\n2,Tech\n");
		descs.addAll(columns("emp", "eid,ename\n7,Ann\n8,Bob\n9,Cy\n"));
		JObjectResultSet rs = new JObjectResultSet();
		rs.init((ColumnDesc[]) descs.toArray(new ColumnDesc[0]));
		List rows = rows(rs, 4);
		// Two dept rows times three emp rows give 6.
		assertEquals(6, rows.size());
		// size() counts the rows produced, the same 6.
		assertEquals(6, rs.size());
		assertEquals(true, rows.contains("1 Sales 7 Ann"));
		assertEquals(true, rows.contains("2 Tech 9 Cy"));
	}

	/** A join on a column keeps only the rows whose values are equal, also after the last row of the other table. */
	@Test
	public void joinKeepsMatchingRows() throws Exception {
		// Dept 3 has no employee and is left out: two rows for dept 1 and one for dept 2.
		List rows = rows(joined("did,dname\n1,Sales\n2,Tech\n3,Ops\n", "eid,edept,ename\n7,1,Ann\n8,1,Bob\n9,2,Cy\n"), 5);
		assertEquals(3, rows.size());
		assertEquals(true, rows.contains("1 Sales 7 1 Ann"));
		assertEquals(true, rows.contains("1 Sales 8 1 Bob"));
		assertEquals(true, rows.contains("2 Tech 9 2 Cy"));
	}

	/** A join where every row of the larger table is lower than the other's gives no rows. */
	@Test
	public void joinWithAllRowsLowerGivesNoRows() throws Exception {
		// Every edept, 0 to 2, is below every did, 5 and 6.
		assertEquals(0, rows(joined("did,dname\n5,Sales\n6,Tech\n", "eid,edept,ename\n7,0,Ann\n8,1,Bob\n9,2,Cy\n"), 5).size());
	}

	/** the dept and emp tables of the texts, joined on dept.did = emp.edept */
	private JObjectResultSet joined(String depts, String emps) throws Exception {
		List descs = columns("dept", depts);
		descs.addAll(columns("emp", emps));
		JObjectResultSet rs = new JObjectResultSet();
		Vector joins = new Vector();
		joins.add(join("dept", "did", "emp", "edept"));
		rs.setJoinInfo(joins, null, null);
		rs.init((ColumnDesc[]) descs.toArray(new ColumnDesc[0]));
		return rs;
	}

	/** A value that does not parse as its column's type ends the read with the error. */
	@Test
	public void aMistypedValueEndsTheRead() throws Exception {
		JObjectResultSet rs = new JObjectResultSet();
		// The amount column is typed INTEGER from 250, so "99.5" on the second row fails.
		rs.init((ColumnDesc[]) columns("amounts", "no,amount\n100,250\n101,99.5\n102,10\n").toArray(new ColumnDesc[0]));
		DbValue[] values = new DbValue[2];
		assertTrue(rs.nextRecord(values));
		try {
			rs.nextRecord(values);
			fail("the mistyped value was read");
		} catch (SQLException e) {
			// The message is that of Java's NumberFormatException for the integer parse.
			assertEquals("For input string: \"99.5\"", e.getMessage());
		}
	}

	/** A table with no rows empties the whole result. */
	@Test
	public void emptyTableGivesNoRows() throws Exception {
		List descs = columns("dept", "did,dname\n1,Sales\n");
		// The emp table has a header and no rows: 1 × 0 rows.
		descs.addAll(columns("emp", "eid\n"));
		JObjectResultSet rs = new JObjectResultSet();
		rs.init((ColumnDesc[]) descs.toArray(new ColumnDesc[0]));
		assertFalse(rs.nextRecord(new DbValue[3]));
	}

	/**
	 * A where formula that reads no column of the tables (its model holds only its own result
	 * column) filters the rows by its result.
	 */
	@Test
	public void whereFormulaWithoutColumnsFilters() throws Exception {
		for (int pass = 0; pass < 2; pass++) {
			final boolean keep = pass == 1;
			// The formula text is "false" in both passes; the JavaFormula's result decides, so
			// pass 0 keeps no row and pass 1 keeps both.
			JetRptFormula formula = new JetRptFormula("F", "false", null);
			DbColDesc result = new DbColDesc("F", Types.BIT, 1, 0, 1);
			formula.setColDesc(result);
			JavaFormula java = new JavaFormula() {
				public DbValue execFormula(String name, int index) {
					return new DbBit(keep);
				}

				public boolean hasFormula(String name) {
					return "F".equals(name);
				}
			};
			JObjectResultSet rs = new JObjectResultSet();
			// The model holds only the result column F and none of the table's columns.
			rs.setFormulaWhereInfo(formula, java, new DbRecordModel(new DbColDesc[] { result }, null));
			rs.init((ColumnDesc[]) columns("dept", "did,dname\n1,Sales\n2,Tech\n").toArray(new ColumnDesc[0]));
			assertEquals(keep ? 2 : 0, rows(rs, 2).size());
		}
	}

	/** Joins are ordered by the row counts of their two tables, smallest first. */
	@Test
	public void joinsAreOrderedBySize() {
		Hashtable sizes = new Hashtable();
		sizes.put("a", new Integer(5));
		sizes.put("b", new Integer(1));
		sizes.put("c", new Integer(2));
		Vector joins = new Vector();
		joins.add(join("a", "x", "b", "x"));
		joins.add(join("b", "x", "c", "x"));
		joins.add(join("a", "x", "c", "x"));
		// b–c joins tables of 1 and 2 rows, a–b tables of 5 and 1, a–c tables of 5 and 2.
		PsqlJoin[] ordered = new JObjectResultSet().rangePsqlJoin(joins, sizes);
		assertEquals(joins.get(1), ordered[0]);
		assertEquals(joins.get(0), ordered[1]);
		assertEquals(joins.get(2), ordered[2]);
	}
}
