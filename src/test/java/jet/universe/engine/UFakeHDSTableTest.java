/*
 * Checks that a fake hierarchical table separates attribute tables from real child tables, and
 * that the columns of an attribute table are counted with those of the table above it.
 */
package jet.universe.engine;

import static org.junit.Assert.*;

import java.sql.Types;

import org.junit.Test;

public class UFakeHDSTableTest {

	@Test
	public void fieldsOfAttributeTablesGoWithTheTableAbove() {
		UFakeHDSTable orders = new UFakeHDSTable("orders", null);
		UFakeHDSTable order = new UFakeHDSTable("orders.order", orders);
		UFakeHDSTable attrs = new UFakeHDSTable("orders.order.@", order);
		attrs.setAttrib(true);
		UFakeHDSTable line = new UFakeHDSTable("orders.order.line", order);
		order.appendColumn("Order_Date", "orders.order.date", false, Types.DATE, "yyyy-MM-dd", false, false, 1);
		attrs.appendColumn("Order_Id", "orders.order.id", true, Types.INTEGER, null, false, true, 1);

		assertEquals(2, order.getChildren().size());
		// order has two children, and the attribute table is not counted as a real table, which
		// leaves line.
		assertEquals(1, order.getRealTabs().size());
		assertSame(line, order.getRealTabs().elementAt(0));
		assertEquals(1, order.getCols().size());
		// getAllCols puts the attribute table's Order_Id after order's own Order_Date, so it sits
		// at index 1.
		assertEquals(2, order.getAllCols().size());
		UFakeHDSColumn id = (UFakeHDSColumn) order.getAllCols().elementAt(1);
		assertEquals("Order_Id", id.getName());
		assertTrue(id.isFldInWhere());
	}
}
