/*
 * Tests structural edits of a tabular grid: splitting a cell into parts of given proportions, and
 * inserting then deleting a column next to a cell. Each test keeps a cell's ID from before the
 * edit and looks the cell up by it afterwards. Grid positions are read from startX, startY and
 * gridWidth.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;

import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import org.junit.Test;

public class TabularLogicImplTest {

	private final TabularLogic logic = ObjectLogicFactory.getTabularLogic();

	@Test
	public void aCellSplitBySizesGetsItsPartsOfThoseSizesAndTheOtherCellsSpanTheNewColumn() {
		// two rows of one column 80 pixels wide
		JetRptTabular tabular = logic.createTabular(1, 2);
		JetRptTabularCell top = tabular.getTabularCells()[0];
		int id = top.getTabularCellId();
		// Proportions 1 and 3 split the 80 pixel width into 20 and 60, so the original cell keeps
		// the 20 pixel part; the single row proportion leaves the height undivided.
		logic.split(tabular, id, new double[] { 1, 3 }, new double[] { 1 });

		assertEquals(3, tabular.getTabularCells().length);
		assertEquals(2, tabular.getTabularColumns().getRptGridColumns().size());
		assertEquals(20, tabular.getTabularCellWidth(id));
		// the cell below is as wide as before
		JetRptTabularCell below = tabular.getTabularCells()[tabular.getTabularCells().length - 1];
		// The loop finds the cell in row 1 by its startY rather than by its place in the array.
		for (int i = 0; i < tabular.getTabularCells().length; i++) {
			if (tabular.getTabularCells()[i].startY.get() == 1)
				below = tabular.getTabularCells()[i];
		}
		// It now spans both new columns, 20 plus 60 pixels.
		assertEquals(2, below.gridWidth.get());
		assertEquals(80, tabular.getTabularCellWidth(below.getTabularCellId()));
	}

	@Test
	public void aColumnIsInsertedBesideTheCellAndDeletedWithIt() {
		JetRptTabular tabular = logic.createTabular(2, 1);
		int first = tabular.getTabularCells()[0].getTabularCellId();
		// After the insert the cell sits at startX 1, so the new column went in before it.
		logic.insertColumn(tabular, first, true, false);
		assertEquals(3, tabular.getTabularColumns().getRptGridColumns().size());
		assertEquals(1, tabular.getTabularCell(first).startX.get());
		// Deleting by the cell's ID removes its column along with it.
		logic.deleteColumn(tabular, first);
		assertEquals(2, tabular.getTabularColumns().getRptGridColumns().size());
		// the cell went with its column; the new one and the other stay
		assertEquals(2, tabular.getTabularCells().length);
		assertEquals(false, tabular.getIntIDTabularCells().contains(first));
	}
}
