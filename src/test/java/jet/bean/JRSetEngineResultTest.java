package jet.bean;

import static org.junit.Assert.assertEquals;

import jet.datastream.Communicator;
import jet.datastream.TOCNode;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * What a run hands back beyond its pages: the table of contents, security on the rows and columns
 * of the data, and a run stopped on the way.
 */
public class JRSetEngineResultTest {

	@Test
	public void theGroupsOfABandedObjectAnchoredInTheContentsAreItsEntries() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("tocgroups", 100);
		DisplayFieldInfo[] none = new DisplayFieldInfo[0];
		JetRptReportSet rs = ReportFixture.reportSet(catalog, none, none, "CITY");
		rs.getReport(rs.getCurReportId()).getRptBody().getTocAnchorProperty().set(true);
		JetRptSectionObject so = ReportFixture.sectionObject(rs);
		so.getTocAnchorProperty().set(true);
		((JetRptGroupPanel) so.getGroupPanels().get(0)).getTocAnchorProperty().set(true);
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		TOCNode root = c.getDSTOC().getTOCNode();
		assertEquals(1, root.getNodeCount());
		// the banded object is shown by its name, its groups under it by their values, each at the
		// page where it begins
		TOCNode banded = (TOCNode) root.getNode(0);
		assertEquals(so.getInstName(), banded.getNodeDisplayValue());
		assertEquals(2, banded.getNodeCount());
		TOCNode lima = (TOCNode) banded.getNode(0);
		TOCNode oslo = (TOCNode) banded.getNode(1);
		assertEquals("Lima", lima.getNodeDisplayValue());
		assertEquals(1, lima.getPage());
		assertEquals("Oslo", oslo.getNodeDisplayValue());
		assertEquals(2, oslo.getPage());
	}
}
