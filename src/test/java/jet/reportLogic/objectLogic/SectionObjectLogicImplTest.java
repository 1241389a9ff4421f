/*
 * Tests the banded section object in two ways. The first test nests a detail panel in a group
 * panel, finds both the group and the section again from the detail, then removes it. The second
 * builds a section from an info object, whose headers and details must keep the order they were
 * given in. The first test adds the section to a report body before adding panels; the second
 * builds it free-standing from the info alone.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class SectionObjectLogicImplTest {

	private final SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();

	@Test
	public void aGroupWithItsDetailIsFoundFromTheDetailAndRemovedAgain() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptSectionObject section = logic.createSectionObject();
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), section);

		JetRptGroupPanel group = logic.createGroupPanel();
		// The group goes in at index 0 of the section, and the detail at index 0 of the group.
		logic.addGroupPanel(section, group, 0);
		JetRptDetailPanel detail = logic.createDetailPanel();
		logic.addDetailPanel(group, detail, 0);

		// Both lookups start from the detail alone, yet find the group and the section it was
		// placed under.
		assertSame(group, logic.getGroupPanel(detail));
		assertSame(section, logic.getSectionObject(detail));

		// Removing the detail takes it out of its group's children.
		logic.removeDetailPanel(detail);
		assertTrue(!group.getChildren().contains(detail));
	}

	@Test
	public void theHeadersAndDetailsOfTheInfoKeepTheirOrder() {
		SectionObjectInfo soi = new SectionObjectInfo();
		Vector headers = new Vector();
		// The heights 100 and 200 differ so that the order of the headers can be read back from
		// them; the first argument is the same for both.
		headers.add(new HeaderInfo(new Vector(), 4000, 100));
		headers.add(new HeaderInfo(new Vector(), 4000, 200));
		soi.setHeaderInfos(headers);
		// The first boolean is false here and true for the second detail, and only the second is
		// expected to become a parallel detail panel.
		soi.addChild(new DetailInfo(new Vector(), false, false, false));
		soi.addChild(new DetailInfo(new Vector(), true, false, false));
		JetRptSectionObject section = logic.createSectionObject(soi);

		assertEquals(100, ((JetRptSectionHeader) section.getChildren().get(0)).height.getUnit());
		assertEquals(200, ((JetRptSectionHeader) section.getChildren().get(1)).height.getUnit());
		// The details are read at positions 1 and 2 of the page's children, and the plain one
		// comes before the parallel one, as they were added.
		Vector page = section.getPage().getChildren();
		assertTrue(!(page.get(1) instanceof JetRptParallelDetailPanel));
		assertTrue(page.get(2) instanceof JetRptParallelDetailPanel);
	}
}
