package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GTWorkingTableTest {

	/**
	 * The group cursor is valid only on a group query of the container: a container whose group
	 * queries were all closed is rebuilt on its component query.
	 */
	@Test
	public void groupCursorIsValidOnlyOnAGroupQuery() throws Exception {
		GTWorkingTable table = new GTWorkingTable();
		// Component 5 with group 9, then component 6 with group 10 on the same container. The
		// later registration gives the component id read back below.
		table.registerQuery("Table1", 5, 9);
		table.registerQuery("Table1", 6, 10);
		table.resetAllStatus();
		table.rewind("Table1");
		assertTrue(table.isIndexValid("Table1"));
		assertEquals(9, table.getCurrentGroupQueryId("Table1"));
		// Two group queries, so two advances move the cursor past the end.
		table.advance("Table1");
		table.advance("Table1");
		assertFalse("past the last group query", table.isIndexValid("Table1"));

		table.removeGroupQuery("Table1", 9);
		table.removeGroupQuery("Table1", 10);
		table.prepareReCreating("Table1");
		assertFalse("no group query left", table.isIndexValid("Table1"));
		assertEquals(6, table.getComponentQueryId("Table1"));
		assertFalse("unregistered", table.isIndexValid("Table2"));
	}
}
