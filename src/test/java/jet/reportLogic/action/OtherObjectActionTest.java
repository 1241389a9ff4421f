/*
 * Drives three separate other-object actions in turn: one creates a text box, one inserts it into
 * a report body, and one removes it. Undoing the removal must put the box back under the same
 * parent at the same child index.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptTextBox;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import org.junit.Test;

public class OtherObjectActionTest {

	@Test
	public void aTextBoxIsMadeInsertedAndARemovedOneComesBackInItsPlace() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		Object body = report.getRptBody();
		// A text field is already in the body, so the box placed at index 0 stands ahead of it.
		// The undo is therefore checked against a slot that is not the end of the list.
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), new JetRptTextField());

		OtherObjectAction create = new OtherObjectAction();
		create.prepareToCreate(50);
		JetRptTextBox box = (JetRptTextBox) create.doAtomicAction();

		OtherObjectAction insert = new OtherObjectAction();
		insert.prepareToInsert(1, report, body, box, 0);
		insert.doAtomicAction();
		assertSame(body, box.getParent());
		assertEquals(0, box.getIndexInChildren());

		OtherObjectAction remove = new OtherObjectAction();
		remove.prepareToRemove(1, report, body, box);
		remove.doAtomicAction();
		assertNull(box.getParent());
		// The removal is undoable, and its undo restores both the parent and the index, not only
		// the parent.
		assertTrue(remove.isUndoable());

		remove.undo();
		assertSame(body, box.getParent());
		assertEquals(0, box.getIndexInChildren());
	}
}
