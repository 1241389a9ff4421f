/*
 * Checks what a query data set exposes from the catalog it was created against: the fields of its
 * query, looked up by name, the parameters of its data source, and no business view elements. It
 * also checks which SQL type an aggregate function reports for a VARCHAR field. The catalog is
 * built in memory as a universe with one database, one query and one parameter, and the report set
 * is created over it so the data set can resolve them.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class DataSetLogicImplTest {

	@Test
	public void aDataSetOffersTheFieldsOfItsQueryAndTheParametersOfItsDataSource() {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		q.add(new JetUFldQueryField("Region", "", null));
		db.addQuery(q);
		db.addParameter(new JetUParameter("MinAmount", "", "MinAmount", "Integer", "10"));

		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		// The report set is created over the universe so that the data set's data source "DS" and
		// query "Orders" can be found in it.
		JetRptReportSet set = setLogic.createReportSet(universe);
		JetRptDataSet ds = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Orders", null));

		DataSetLogic logic = ObjectLogicFactory.getDataSetLogic();
		Vector names = logic.getResourceNamesInDataset(ds);
		assertEquals(2, names.size());
		assertTrue(names.contains("Amount") && names.contains("Region"));
		// The lookup ignores case: "region" finds the field named "Region", and the name comes
		// back in its stored case.
		assertEquals("Region", logic.getResourceByName(ds, "region").getResourceName());
		assertNull(logic.getResourceByName(ds, "Missing"));

		// Passing true lists the data source's parameters whether or not the query refers to them.
		Hashtable all = logic.getParametersInDataset(ds, true);
		assertTrue(all.containsKey("MinAmount"));
		// a query without SQL refers to no parameter
		assertTrue(logic.getParametersInDataset(ds, false).isEmpty());

		// a data set on a query has no business view elements
		assertNull(logic.getRefDataElement(ds, "Region"));
		assertNull(logic.getBusinessLogic(ds));
	}

	@Test
	public void aggregatesTakeTheTypeOfTheirResultForTheirFormat() {
		DataSetLogic logic = ObjectLogicFactory.getDataSetLogic();
		// Count gives INTEGER whatever the field's type.
		assertEquals(java.sql.Types.INTEGER, logic.getFuncSqlType("Count", java.sql.Types.VARCHAR));
		// The function can also be given as an int code, and 1 is expected to give INTEGER as
		// well.
		assertEquals(java.sql.Types.INTEGER, logic.getFuncSqlType(1, java.sql.Types.VARCHAR));
		// None leaves the field's own type in place.
		assertEquals(java.sql.Types.VARCHAR, logic.getFuncSqlType("None", java.sql.Types.VARCHAR));
		// Average is only required to move away from VARCHAR; its exact result type is left
		// unchecked.
		assertFalse(java.sql.Types.VARCHAR == logic.getFuncSqlType("Average", java.sql.Types.VARCHAR));
	}
}
