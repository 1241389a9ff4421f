package jet.bean;

import static org.junit.Assert.assertEquals;

import jet.datastream.Communicator;
import jet.report.JRObjectTemplate;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

/**
 * An object in the flow of the report body, not placed at absolute coordinates: the body of a
 * report with a page panel lays it out into pages in the order of the flow.
 */
public class JRSetEngineFlowTest {

	@Test
	public void aFlowPositionedObjectInTheBodyIsLaidOutIntoPages() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("runflow", 2);
		JetRptReportSet rs = ReportFixture.reportSet(catalog);
		// A static flow position takes the banded object out of absolute placement and into the
		// body's flow.
		ReportFixture.sectionObject(rs).position.set(new Integer(JRObjectTemplate.FLOW_POSITION_STATIC));
		Communicator c = JRSetEngineRunTest.run(catalog, rs, JetRptReport.PHYSICAL_PAGE, null, null, true);
		assertEquals(1, c.getPageNum());
		// Both rows fit on one physical page, and the texts come in the order of the flow.
		assertEquals("[Customer list, Customer1, Lima, Customer2, Oslo]",
				JRSetEngineRunTest.texts(c, 1).toString());
	}
}
