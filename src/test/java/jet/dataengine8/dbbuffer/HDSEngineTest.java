/*
 * Tests the engine that runs a hierarchical query on the XML of a catalog's data source. The
 * helper gives the Shop XML to a new database Data in a catalog. It then builds a query with one
 * branch ending at Shop.order.line, a parallel record model and empty formulas, parameters and
 * special fields. One test runs the query and reads the resulting parallel buffer row by row. The
 * other names a query the catalog lacks and checks that the failure surfaces when the result is
 * asked for.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine8.query.HDSQuery;
import jet.formula.FormulaQueue;
import jet.universe.JetUUniverse;
import jet.universe.engine.UHDSEngineTest;

import org.junit.Test;

/** A hierarchical query reads the XML of its catalog's data source into records, one a row of its leaf branch. */
public class HDSEngineTest {

	/** The query of the orders of an XML file, each with its lines, on the catalog data source Shop. */
	private static HDSQuery query(String xml) throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		UHDSEngineTest.addShop(catalog.addDatabase("Data"), xml);

		// GKEY comes first in the record model, followed by the three columns the branch lists.
		DbColDesc[] cols = { new DbColDesc("GKEY", Types.INTEGER, 10, 0, 1),
				new DbColDesc("OrderId", Types.INTEGER, 10, 0, 1), new DbColDesc("Customer", Types.VARCHAR, 20, 0, 1),
				new DbColDesc("Qty", Types.INTEGER, 10, 0, 1) };
		// Read against the branch's columns OrderId, Customer, Qty: order gives two columns
		// starting at 0, and line gives one column starting at 2.
		Hashtable counts = new Hashtable();
		counts.put("Shop.order", Integer.valueOf(2));
		counts.put("Shop.order.line", Integer.valueOf(1));
		Hashtable starts = new Hashtable();
		starts.put("Shop.order", Integer.valueOf(0));
		starts.put("Shop.order.line", Integer.valueOf(2));
		Vector leaves = new Vector();
		leaves.add("Shop.order.line");
		HDSBranchDescription branch = new HDSBranchDescription(0, "Shop.order.line", new String[] { "OrderId", "Customer",
				"Qty" }, new String[0], null, new Vector(), new DbColDesc[0], false, null);
		HDSQuery query = new HDSQuery(null);
		query.setCatalog(catalog);
		query.setDataSourceName("Data");
		query.setQueryName("Shop");
		query.setBranchDescriptions(new HDSBranchDescription[] { branch });
		query.setRecordModel(new ParallelRecordModel(cols, new Hashtable(), new int[] { 0, 1, 2, 3 }, counts, starts,
				leaves, new Hashtable(), "Shop.order.line", new Hashtable(), new Hashtable(),
				new HDSBranchDescription[] { branch }));
		query.setGroupModel(new GroupModel(null, null, null, 0, -1, 0, -1, null, -1));
		query.setFormulaQueue(new FormulaQueue());
		query.setReportFormulas(new Hashtable());
		query.setParameterValues(new ParameterValueList());
		query.setSpecialFields(new SpecialFields());
		return query;
	}

	/**
	 * Order 7 has two lines and order 8 has none. Each line gives one row with its order's id and
	 * customer. The order with no line still gives one row, whose null Qty is printed as "-".
	 */
	@Test
	public void theRowsOfTheLeafBranchAreReadWithThoseOfTheirParent() throws Exception {
		HDSEngine engine = new HDSEngine(query("<orders><order id='7'><customer>Ann</customer>"
				+ "<line><qty>2</qty></line><line><qty>5</qty></line></order>"
				+ "<order id='8'><customer>Bob</customer></order></orders>"), null);
		engine.execute();
		assertTrue(engine.isSuccess());
		ParallelDbBuffer buffer = (ParallelDbBuffer) engine.getResult();
		StringBuffer read = new StringBuffer();
		while (buffer.next()) {
			JRecord r = buffer.getCurrentRecord();
			read.append(r.getCell("OrderId")).append(' ').append(r.getCell("Customer")).append(' ')
					.append(r.getCell("Qty").isNull() ? "-" : r.getCell("Qty").toString()).append(';');
		}
		assertEquals("7 Ann 2;7 Ann 5;8 Bob -;", read.toString());
		// The run also stamps a fetch date into the engine's special fields.
		assertTrue(engine.getSpecialFields().getFetchDate() != null);
		engine.close();
	}

	/**
	 * execute does not throw for the unknown query name; isError reports the failure. getResult
	 * then raises a DSException whose cause is a DSException carrying the error key the test
	 * checks.
	 */
	@Test
	public void aDataSourceTheCatalogLacksFailsTheQuery() throws Exception {
		HDSQuery query = query("<orders/>");
		query.setQueryName("NoSuch");
		HDSEngine engine = new HDSEngine(query, null);
		engine.execute();
		assertTrue(engine.isError());
		try {
			engine.getResult();
			fail();
		} catch (DSException e) {
			assertTrue(e.getCause() instanceof DSException);
			assertEquals(6014, ((DSException) e.getCause()).getErrorKey());
		}
	}
}
