/*
 * Checks a table's column operations: count, width, hiding and showing, and removal.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jet.report.table.JetRptNewTable;
import org.junit.Test;

public class TableLogicImplTest {

	private final TableLogic logic = ObjectLogicFactory.getTableLogic();

	@Test
	public void columnsAreAddedSizedHiddenAndRemoved() {
		JetRptNewTable table = logic.createTable(3);
		assertEquals(3, logic.getColumnNum(table));

		// Column indexes start at 0, so 1 is the middle one of the three columns.
		logic.setColumnWidth(table, 1, 100);
		assertEquals(100, logic.getColumnWidth(table, 1));

		logic.hideColumn(table, 0);
		assertTrue(logic.isHiddenColumn(table, 0));
		logic.showColumn(table, 0);
		assertFalse(logic.isHiddenColumn(table, 0));

		// Removing the last column leaves the width of column 1 as it was.
		logic.removeColumn(table, 2);
		assertEquals(2, logic.getColumnNum(table));
		assertEquals(100, logic.getColumnWidth(table, 1));
	}
}
