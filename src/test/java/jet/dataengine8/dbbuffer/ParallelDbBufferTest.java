/*
 * Tests the buffer that turns a two-level source, customers with their orders, into records of the
 * branch Customers.Orders. An in-memory table class supplies the rows, and each root row names its
 * child table through one sub link. The query is a dynamic proxy whose only real answer is the
 * record model. The read loop calls next and getCurrentRecord in turn while checking getReadGroup
 * and isEmpty. The empty-source test writes into the placeholder record and reads the value back.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.JHDSQuery;
import jet.datasource.JRHierarchicalDataset;

import org.junit.Test;

/**
 * The records of a customers-with-orders branch are read one group a customer; a customer with
 * no order gives an empty record, and a source with no customer a placeholder.
 */
public class ParallelDbBufferTest {

	/** A table of rows; the rows under a row are given per row for one sub link. */
	static class Table implements JRHierarchicalDataset {
		String[] columns;
		Object[][] rows;
		String sublink;
		Table[] subs;
		/**
		 * row starts at -1 so the first next() moves to row 0. getObject and getSubDataset read
		 * the current row, so they need next() to have returned true first.
		 */
		int row = -1;

		Table(String[] columns, Object[][] rows, String sublink, Table[] subs) {
			this.columns = columns;
			this.rows = rows;
			this.sublink = sublink;
			this.subs = subs;
		}

		public String[] getColumnNames() {
			return columns;
		}

		public boolean next() {
			// Returns false once row reaches rows.length and keeps counting up on later calls.
			return ++row < rows.length;
		}

		/**
		 * Searches the names in order with a case-sensitive match; a name not among the columns
		 * gives null.
		 */
		public Object getObject(String columnName) {
			for (int i = 0; i < columns.length; i++)
				if (columns[i].equals(columnName))
					return rows[row][i];
			return null;
		}

		/**
		 * Only the sublink name gets the current row's child table. The order tables have a null
		 * sublink, and name.equals(null) is false, so every name gives null for them.
		 */
		public JRHierarchicalDataset getSubDataset(String name) {
			return name.equals(sublink) ? subs[row] : null;
		}

		public void close() {
		}
	}

	private static JHDSQuery query() {
		DbColDesc[] cols = { new DbColDesc("GKEY", java.sql.Types.INTEGER, 10, 0, 1),
				new DbColDesc("NAME", java.sql.Types.VARCHAR, 20, 0, 1),
				new DbColDesc("ORDER_ID", java.sql.Types.INTEGER, 10, 0, 1) };
		// Each level gives one column, matching the branch's list NAME, ORDER_ID: Customers gives
		// NAME at 0 and Customers.Orders gives ORDER_ID at 1.
		Hashtable counts = new Hashtable();
		counts.put("Customers", Integer.valueOf(1));
		counts.put("Customers.Orders", Integer.valueOf(1));
		Hashtable starts = new Hashtable();
		starts.put("Customers", Integer.valueOf(0));
		starts.put("Customers.Orders", Integer.valueOf(1));
		Vector leaves = new Vector();
		leaves.add("Customers.Orders");
		HDSBranchDescription branch = new HDSBranchDescription(0, "Customers.Orders",
				new String[] { "NAME", "ORDER_ID" }, new String[0], null, new Vector(), new DbColDesc[0], false, null);
		final ParallelRecordModel model = new ParallelRecordModel(cols, new Hashtable(), new int[] { 0, 1, 2 },
				counts, starts, leaves, new Hashtable(), "Customers.Orders", new Hashtable(), new Hashtable(),
				new HDSBranchDescription[] { branch });
		// Only getRecordModel answers with a value; every other method called on the proxy returns
		// null.
		return (JHDSQuery) Proxy.newProxyInstance(JHDSQuery.class.getClassLoader(), new Class[] { JHDSQuery.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getRecordModel") ? model : null;
					}
				});
	}

	/**
	 * Ann's two orders give two records in read group 1. Bob's order table is empty, so he gives
	 * one record in group 2 with a null ORDER_ID, and isEmpty is true for it. The fields NAME and
	 * ORDER_ID together give index 0, and CITY, which the model lacks, gives -2.
	 */
	@Test
	public void recordsAreReadOneGroupARootRowAndARowWithNoChildGivesAnEmptyRecord() throws Exception {
		Table annOrders = new Table(new String[] { "ORDER_ID" }, new Object[][] { { Integer.valueOf(7) },
				{ Integer.valueOf(9) } }, null, null);
		Table bobOrders = new Table(new String[] { "ORDER_ID" }, new Object[0][], null, null);
		Table customers = new Table(new String[] { "NAME" }, new Object[][] { { "Ann" }, { "Bob" } }, "Orders",
				new Table[] { annOrders, bobOrders });

		ParallelDbBuffer buffer = new ParallelDbBuffer(customers, query(), null);
		StringBuffer read = new StringBuffer();
		while (buffer.next()) {
			JRecord r = buffer.getCurrentRecord();
			read.append(buffer.getReadGroup()).append(':').append(r.getCell("NAME")).append('/')
					.append(r.getCell("ORDER_ID").isNull() ? "-" : r.getCell("ORDER_ID").toString())
					.append(buffer.isEmpty() ? " empty" : "").append(';');
		}
		assertEquals("1:Ann/7;1:Ann/9;2:Bob/- empty;", read.toString());
		assertArrayEquals(new int[] { 0 }, buffer.getIndexByFields(new Vector(java.util.Arrays.asList("NAME", "ORDER_ID"))));
		assertArrayEquals(new int[] { -2 }, buffer.getIndexByFields(new Vector(java.util.Arrays.asList("CITY"))));
		buffer.close();
	}

	/**
	 * With no root row, next() is false at once, but the placeholder record exists and its cells
	 * read null. The 0 written into its cell 0 through update(0) is read back at position 1 by a
	 * fresh record from createRecord(0).
	 */
	@Test
	public void aSourceWithNoRowGivesANullPlaceholderThatCanBeWritten() throws Exception {
		ParallelDbBuffer buffer = new ParallelDbBuffer(new EmptyHierarchicalDataset(), query(), null);
		assertFalse(buffer.next());
		JRecord fake = buffer.getFakeRecord();
		assertTrue(fake.getCell("NAME").isNull());
		((DbInteger) fake.getCell(0)).set(0);
		fake.update(0);
		JRecord again = buffer.createRecord(0);
		again.setPosition(1);
		again.refresh();
		assertEquals(0, ((DbInteger) again.getCell(0)).get());
		buffer.close();
	}
}
