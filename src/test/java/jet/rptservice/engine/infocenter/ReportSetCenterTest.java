package jet.rptservice.engine.infocenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import jet.reportset.JetRptReportSet;
import jet.rptservice.engine.JRptSetEngine;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class ReportSetCenterTest {

	/** The center a set engine makes keeps its reports' centers until a report is dropped, not when one view closes. */
	@Test
	public void closingAViewKeepsTheReportsCenter() throws Exception {
		JRptSetEngine engine = new JRptSetEngine("set.cls", new JetRptReportSet(), new JetUUniverse(), null, null, null);
		ReportSetCenter center = engine.getReportSetCenter();
		assertSame(engine, center.getRptSetEngine());
		ReportCenter rpt = new ReportCenter(center, "Report1", null);
		center.setReportCenter("Report1", rpt);

		// Clearing one view's memory leaves the report center registered; only removeRptCenter
		// drops it.
		center.clearMem("Report1", "View1");
		assertSame(rpt, center.getReportCenter("Report1"));
		center.removeRptCenter("Report1");
		assertNull(center.getReportCenter("Report1"));

		int first = center.getSerialNo();
		// Each call hands out the next serial number.
		assertEquals(first + 1, center.getSerialNo());
	}

	/** A data set's own driver wins when it has one; otherwise the default driver is used. */
	@Test
	public void dataDriverFallsBackToTheDefault() {
		ReportSetCenter center = new ReportSetCenter();
		// Before a default is set, a data set without its own driver gets null.
		assertNull(center.getDataDriver("DataSet1"));
		center.setDataDriver("Default");
		center.setDataDriver("DataSet1", "Own");
		// An empty driver name counts as none, so DataSet2 falls back to the default.
		center.setDataDriver("DataSet2", "");
		assertEquals("Own", center.getDataDriver("DataSet1"));
		assertEquals("Default", center.getDataDriver("DataSet2"));
	}

	/** Removing a container keeps its later siblings findable by name. */
	@Test
	public void removedContainerKeepsSiblingsFindable() {
		DataContainerNode root = new DataContainerNode("Root");
		// The index table is created before children are added, so name lookups go through it.
		root.createIndexTable();
		DataContainerNode a = new DataContainerNode("A"), b = new DataContainerNode("B");
		root.addChildren(a);
		root.addChildren(b);
		root.removeChildren(a);
		assertSame(b, root.findNodeByName("B"));
	}
}
