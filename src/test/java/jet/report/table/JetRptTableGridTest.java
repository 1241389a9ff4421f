package jet.report.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JetRptTableGridTest {

	/**
	 * A table grid reaches its columns through its column group; each kind of column tells its
	 * type, and an index past the last column gives none.
	 */
	@Test
	public void gridFindsItsColumns() {
		JetRptTableGrid grid = new JetRptTableGrid();
		JetRptTableColGroup cols = new JetRptTableColGroup();
		// The row group is added ahead of the column group, so the columns are not the grid's
		// first child and are found through the column group.
		grid.add(new JetRptTableRowGroup(), 0);
		grid.add(cols);
		JetRptTableDetailColumn detail = new JetRptTableDetailColumn("AMOUNT");
		JetRptTableSummaryColumn summary = new JetRptTableSummaryColumn("TOTAL");
		cols.add(detail);
		// Index 0 puts the summary ahead of the detail added before it, so column 0 is the summary
		// and column 1 the detail.
		cols.add(summary, 0);

		assertEquals(2, grid.getTableColumnNum());
		assertSame(summary, grid.getTableColumn(0));
		assertEquals(JetRptTableColumn.DETAIL_COLUMN, grid.getTableColumn(1).getTableColumnType());
		assertEquals("AMOUNT", grid.getTableColumn(1).getBindDataName());
		// Index 2 is one past the last of two columns and gives null, not an exception.
		assertNull(grid.getTableColumn(2));
	}

	/**
	 * Nested table groups count their level from the outermost; a group column made for a
	 * group is bound to that level, and only inline headers are listed as inline.
	 */
	@Test
	public void groupLevelsAndInlineHeaders() {
		JetRptTableGroup outer = new JetRptTableGroup();
		JetRptTableGroup inner = new JetRptTableGroup();
		outer.add(inner);
		JetRptTableGroupHeader header = new JetRptTableGroupHeader();
		inner.add(header);
		inner.add(new JetRptTableGroupHeader());
		// Only the first header is set inline and the second keeps its default, so there are two
		// headers but one inline.
		header.nameToProperty("inline").set("true");

		assertEquals(0, outer.getGroupLevel());
		assertEquals(1, inner.getGroupLevel());
		assertEquals(1, new JetRptTableGroupColumn(inner).getBindGroupLevel());
		assertEquals(2, inner.getHeaders().size());
		assertEquals(1, inner.getInLineHeaders().size());
		assertSame(header, inner.getInLineHeaders().get(0));
	}
}
