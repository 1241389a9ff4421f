/*
 * Checks that GroupPanelAction removes a group panel holding a detail panel from its parent, and
 * that undo brings it back. After undo the group has the same parent, the detail is still found
 * through it, and the action reports that it can be redone.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportset.JetRptReport;
import org.junit.Test;

public class GroupPanelActionTest {

	@Test
	public void aRemovedGroupComesBackWithItsDetailOnUndo() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();
		JetRptSectionObject section = logic.createSectionObject();
		// The section goes into the report body, then the group goes into the section at index 0
		// and the detail into the group at index 0.
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), section);
		JetRptGroupPanel group = logic.createGroupPanel();
		logic.addGroupPanel(section, group, 0);
		JetRptDetailPanel detail = logic.createDetailPanel();
		logic.addDetailPanel(group, detail, 0);
		// The parent is captured before removal so that the parent after undo can be compared by
		// identity.
		Object parent = group.getParent();

		GroupPanelAction remove = new GroupPanelAction();
		// This only prepares the removal; doAtomicAction on the next line performs it.
		remove.prepareToRemove(group, false, -1);
		remove.doAtomicAction();
		assertFalse(((jet.controls.JetContainable) parent).getChildren().contains(group));

		remove.undo();
		assertSame(parent, group.getParent());
		// getGroupPanel(detail) returning this group shows that the detail came back inside the
		// restored group.
		assertSame(group, logic.getGroupPanel(detail));
		// After an undo, the action must report that it can be redone.
		assertTrue(remove.isRedoable());
	}
}
