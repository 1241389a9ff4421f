package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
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
		logic.addGroupPanel(section, group, 0);
		JetRptDetailPanel detail = logic.createDetailPanel();
		logic.addDetailPanel(group, detail, 0);

		assertSame(group, logic.getGroupPanel(detail));
		assertSame(section, logic.getSectionObject(detail));

		logic.removeDetailPanel(detail);
		assertTrue(!group.getChildren().contains(detail));
	}
}
