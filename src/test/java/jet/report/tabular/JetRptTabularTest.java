package jet.report.tabular;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import jet.reportLogic.objectLogic.tabularLogic.GridCell;

public class JetRptTabularTest {

	/**
	 * A tabular built from its rows, columns, cells and row groups: a cell spanning two grid
	 * columns and two grid rows covers four grid cells, column by column, and a row group gives
	 * the ids of the cells it holds.
	 */
	@Test
	public void tabularKnowsItsPartsAndCellSpans() {
		JetRptTabular tabular = new JetRptTabular();
		JetRptTabularRows rows = new JetRptTabularRows();
		JetRptTabularColumns columns = new JetRptTabularColumns();
		JetRptRowGroupSet rowGroups = new JetRptRowGroupSet();
		JetRptRowGroup group = new JetRptRowGroup();
		// The ids are one comma-separated string with spaces; getContainTabularCellIds gives them
		// back as {3, 5}.
		group.cellIds.set("3, 5");
		rowGroups.add(group);
		JetRptTabularCell cell = new JetRptTabularCell();
		cell.cellId.set(3);
		cell.startX.set(1);
		cell.startY.set(2);
		cell.gridWidth.set(2);
		cell.gridHeight.set(2);
		tabular.add(rows);
		tabular.add(columns);
		tabular.add(rowGroups);
		tabular.add(cell);

		assertSame(rows, tabular.getTabularRows());
		assertSame(columns, tabular.getTabularColumns());
		assertSame(cell, tabular.getTabularCell(3));
		assertArrayEquals(new int[] {3, 5}, ((JetRptRowGroup) tabular.getRowGroups().get(0)).getContainTabularCellIds());

		// A cell at column 1, row 2, two wide and two high covers columns 1 and 2 of rows 2 and 3:
		// 2 × 2 = 4 grid cells.
		GridCell[] cells = tabular.getCells(cell);
		assertEquals(4, cells.length);
	}

	/** A group holding no cells gives no ids. */
	@Test
	public void emptyGroupHasNoCells() {
		// A group with no ids gives an empty array, not null.
		assertEquals(0, new JetRptColumnGroup().getContainTabularCellIds().length);
	}
}
