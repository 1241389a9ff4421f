/*
 * Tests tabular actions for creation, appending a row, changing a cell height, and merging and
 * splitting cells, each with undo. A tabular made with n columns and m rows holds n times m cells.
 * Its tree holds one IntVector per row, with one entry per column. Each undo is checked against
 * counts, heights or parents read before the action ran.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.util.IntVector;
import org.junit.Test;

public class TabulaActionTest {

	private static JetRptTabular create(int columns, int rows) {
		TabulaAction create = new TabulaAction();
		// Columns come first, so create(3, 2) gives 3 columns and 2 rows, as the tree sizes below
		// show.
		create.prepareToCreate(columns, rows);
		return (JetRptTabular) create.doAtomicAction();
	}

	@Test
	public void aNewTabularHasOneCellAPlaceAndAppendedRowsUndoAway() {
		JetRptTabular tabular = create(3, 2);
		// 3 columns by 2 rows is 6 cells, one per place, since nothing is merged yet.
		assertEquals(6, tabular.getTabularCells().length);
		assertEquals(2, tabular.getTabularTree().size());
		assertEquals(3, ((IntVector) tabular.getTabularTree().get(0)).size());

		TabulaAction append = new TabulaAction();
		append.prepareToAppendRow(tabular);
		append.doAtomicAction();
		assertEquals(3, tabular.getTabularRows().getRptGridRows().size());
		// One appended row of 3 cells takes the count from 6 to 9, and undo brings it back to 6.
		assertEquals(9, tabular.getTabularCells().length);

		append.undo();
		assertEquals(2, tabular.getTabularRows().getRptGridRows().size());
		assertEquals(6, tabular.getTabularCells().length);
	}

	@Test
	public void aCellGrowsByTheDeltaAndUndoShrinksItBack() {
		JetRptTabular tabular = create(2, 2);
		int cell = tabular.getTabularCells()[0].getTabularCellId();
		int before = tabular.getTabularCellHeight(cell);
		int total = tabular.getTabularHeight();

		TabulaAction grow = new TabulaAction();
		// 15 is added to the cell's current height rather than set as a new height, and the whole
		// tabular grows by the same 15.
		grow.prepareToChangeCellHeight(tabular, cell, 15, false);
		grow.doAtomicAction();
		assertEquals(before + 15, tabular.getTabularCellHeight(cell));
		assertEquals(total + 15, tabular.getTabularHeight());

		grow.undo();
		assertEquals(before, tabular.getTabularCellHeight(cell));
	}

	@Test
	public void mergedCellsKeepTheObjectsOfTheOthersAndSplitCutsThemAgain() {
		// a tabular of a report, whose objects are named in its report set
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptTabular tabular = create(2, 1);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), tabular);
		JetRptTabularCell[] cells = tabular.getTabularCells();
		JetRptTabularCell second = cells[1];
		jet.report.JetRptTextField field = new jet.report.JetRptTextField();
		// The field sits in the second cell, so the merge has to move it into the cell that
		// survives.
		second.add(field);
		IntVector ids = new IntVector();
		ids.addElement(cells[0].getTabularCellId());
		ids.addElement(second.getTabularCellId());

		TabulaAction merge = new TabulaAction();
		// Merging the two cells of the single row leaves one cell spanning both columns, and that
		// cell now holds the field.
		merge.prepareToMerge(tabular, ids, true);
		merge.doAtomicAction();
		assertEquals(1, tabular.getTabularCells().length);
		JetRptTabularCell merged = tabular.getTabularCells()[0];
		assertEquals(2, merged.gridWidth.get());
		assertEquals(merged, field.getParent());

		TabulaAction split = new TabulaAction();
		// The merged cell's id survives the split and names a cell one column wide again.
		split.prepareToSplit(tabular, merged.getTabularCellId(), 2, 1);
		split.doAtomicAction();
		assertEquals(2, tabular.getTabularCells().length);
		assertNotNull(tabular.getTabularCell(merged.getTabularCellId()));
		assertEquals(1, tabular.getTabularCell(merged.getTabularCellId()).gridWidth.get());

		// undoing the merge gives back both cells, the field in the second
		split.undo();
		// The split is undone first, so the merge's undo runs on the state the merge itself left.
		merge.undo();
		assertEquals(2, tabular.getTabularCells().length);
		// The field's parent is matched to the second cell by its id.
		assertEquals(second.getTabularCellId(), ((JetRptTabularCell) field.getParent()).getTabularCellId());
	}
}
