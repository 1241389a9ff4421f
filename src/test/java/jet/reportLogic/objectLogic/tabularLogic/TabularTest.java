package jet.reportLogic.objectLogic.tabularLogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jet.util.IntVector;
import org.junit.Test;

public class TabularTest {

	// rows x columns of 1 by 1 cells with ids 0, 1, ... row by row
	private static Tabular grid(int rowNum, int columnNum) {
		Tabular t = new Tabular();
		for (int y = 0; y < rowNum; y++) {
			// Every row is 10 high and every column 100 wide. The rows and columns are in place
			// before any cell is added.
			t.getRows().add(new GridRow(10));
		}
		for (int x = 0; x < columnNum; x++) {
			t.getColumns().add(new GridColumn(100));
		}
		int id = 0;
		for (int y = 0; y < rowNum; y++) {
			for (int x = 0; x < columnNum; x++) {
				TabularCell cell = new TabularCell(id++);
				cell.addGridCell(new GridCell(x, y));
				t.addTabularCell(cell);
			}
		}
		return t;
	}

	private static IntVector ids(int[] values) {
		IntVector v = new IntVector();
		for (int i = 0; i < values.length; i++) {
			v.addElement(values[i]);
		}
		return v;
	}

	@Test
	public void aNewRowIsCoveredByTheSpanningCellsAndByNewCells() {
		Tabular t = grid(2, 3);
		// In a 2 by 3 grid, cells 0 and 3 stack in column 0, so they form a rectangle and can
		// merge. Cells 0 and 4 are diagonal, so they cannot. The merge returns 0, the id the
		// merged cell keeps.
		assertTrue(t.isMergable(ids(new int[] { 0, 3 })));
		assertFalse(t.isMergable(ids(new int[] { 0, 4 })));
		assertEquals(0, t.merge(ids(new int[] { 0, 3 }), false));

		// The new row lands at index 1, between the two rows of the merged cell. That is why the
		// merged cell grows to a height of 3.
		int[] added = t.insertGridRow(0, false);
		assertEquals(3, t.getRowNum());
		// the merged cell now spans the new row; one new cell covers the rest of it
		assertEquals(3, t.getGridHeight(0));
		assertEquals(1, added.length);
		assertEquals(1, t.getMinY(added[0]));
		assertEquals(1, t.getMinX(added[0]));
		assertEquals(2, t.getGridWidth(added[0]));
		// new ids are ids no cell has had
		assertEquals(6, added[0]);
		// the cells below moved down
		assertEquals(2, t.getMinY(4));
	}

	@Test
	public void aSplitKeepsTheTopLeftPartUnderTheOldId() {
		Tabular t = grid(1, 3);
		t.merge(ids(new int[] { 0, 1, 2 }), false);
		// The cell spanning all three columns is cut at column 1. The returned ids 3 and 4 follow
		// the highest id used so far, 2, even though 1 and 2 went away in the merge.
		int[] parts = t.split(0, 1, 3);
		assertArrayEquals(new int[] { 3, 4 }, parts);
		assertEquals(0, t.getMinX(0));
		assertEquals(1, t.getGridWidth(0));
		assertEquals(2, t.getMinX(4));
		// a cut finer than the cell leaves it whole
		assertEquals(0, t.split(0, 2, 1).length);
	}

	@Test
	public void movedColumnsTakeTheirCellsAndWidths() {
		Tabular t = grid(1, 3);
		t.getColumns().setGridColumnWidthAt(0, 50);
		// Moving column 0 to position 2 carries cell 0 and its width of 50 along with it, and cell
		// 1 shifts left to column 0.
		t.moveColumnGroup(ids(new int[] { 0 }), ids(new int[] { 2 }));
		assertEquals(2, t.getMinX(0));
		assertEquals(0, t.getMinX(1));
		assertEquals(50, t.getColumns().getGridColumnWidthAt(2));
		// the cell at column 0 of the only row is now cell 1
		assertEquals(1, ((IntVector) t.getRowGroup().get(0)).elementAt(0));
	}

	@Test
	public void deletingARowDropsItsCellsAndShrinksSpanningOnes() {
		Tabular t = grid(2, 2);
		t.merge(ids(new int[] { 0, 2 }), false);
		// Cells 0 and 2 are merged, so deleting row 1 drops only cell 3 and shrinks cell 0 to a
		// height of 1. The width stays 2 * 100 = 200.
		t.deleteGridRow(1);
		assertEquals(1, t.getRowNum());
		assertEquals(2, t.getTabularCellAmount());
		assertEquals(1, t.getGridHeight(0));
		assertEquals(200, t.getTabularWidth());
	}
}
