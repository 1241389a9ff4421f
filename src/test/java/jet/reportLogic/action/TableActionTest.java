/*
 * Tests table actions that insert plain columns, insert a column carrying a parameter field, and
 * merge cells, each followed by undo. The create helper builds the table through a create action
 * and then adds it to the body of a new report in a new report set. The undo checks compare column
 * counts and cell spans with their earlier values.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import jet.controls.JetObject;
import jet.report.JetRptParameterField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import java.util.Vector;

import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class TableActionTest {

	private static JetRptNewTable create(int columns) {
		TableAction create = new TableAction();
		// createTable reads the three numbers as the columns, the height and the width
		create.prepareToCreate(columns, 60, 300, false);
		JetRptNewTable table = (JetRptNewTable) create.doAtomicAction();
		// a table of a report, whose objects are named in its report set
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		// The table only joins the report after the create action has returned it.
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), table);
		return table;
	}

	@Test
	public void anInsertedColumnTakesItsWidthAndUndoRemovesIt() {
		JetRptNewTable table = create(2);
		TableAction insert = new TableAction();
		// The asserts read column 0 as 120 wide, the width passed here, and the column count rises
		// from 2 to 3.
		insert.prepareToInsertClm(table, 0, 99, 120, 1);
		insert.doAtomicAction();
		assertEquals(3, table.getColumNum());
		assertEquals(120, ObjectLogicFactory.getTableLogic().getColumnWidth(table, 0));

		insert.undo();
		assertEquals(2, table.getColumNum());
	}

	@Test
	public void aColumnWithDataOfAParameterGoesInAndUndoesWhileAnUnknownTypeMakesNone() {
		JetRptNewTable table = create(2);
		JetRptParameterField field = new JetRptParameterField();
		field.param.set("P");
		TableAction insert = new TableAction();
		// This insert goes in at index 1 with width 80. Its last argument is 1, which adds a
		// column, while the 7 passed further down adds none.
		insert.prepareToInsertClmWithData(table, 1, 98, field, null, 80, 1);
		insert.doAtomicAction();
		assertEquals(3, table.getColumNum());
		// the field goes into the detail cell of the new column, within a paragraph
		Object cell = field.getParent();
		// Climbs from the field through its paragraph to the first enclosing table cell.
		while (!(cell instanceof JetRptTableCell))
			cell = ((JetObject) cell).getParent();
		// That cell must be the one the logic reports at 1, 2, the detail cell of the new column.
		assertSame(ObjectLogicFactory.getTableLogic().getTableCell(table, 1, 2), cell);
		insert.undo();
		assertEquals(2, table.getColumNum());
		// Undo also detaches the field, so the same field can be passed to the next insert.
		assertNull(field.getParent());

		TableAction unknown = new TableAction();
		unknown.prepareToInsertClmWithData(table, 1, 98, field, null, 80, 7);
		unknown.doAtomicAction();
		// With 7 the table keeps the two columns the undo gave back.
		assertEquals(2, table.getColumNum());
	}

	@Test
	public void mergedCellsSpanTheColumnsAndUndoGivesTheTableBack() {
		JetRptNewTable table = create(3);
		TableLogic logic = ObjectLogicFactory.getTableLogic();
		Vector cells = new Vector();
		// The cells at 1,0 and 1,1 lie next to each other in one row, so after the merge the first
		// spans 2 columns.
		cells.add(logic.getTableCell(table, 1, 0));
		cells.add(logic.getTableCell(table, 1, 1));
		TableAction merge = new TableAction();
		merge.prepareToMergeCells(table, cells);
		merge.doAtomicAction();
		assertEquals(2, logic.getTableCell(table, 1, 0).getColNum());

		merge.undo();
		assertEquals(1, logic.getTableCell(table, 1, 0).getColNum());
		assertEquals(1, logic.getTableCell(table, 1, 1).getColNum());
		// Undo gives both cells a span of 1 again, and the column count stays at 3 throughout.
		assertEquals(3, table.getColumNum());
	}
}
