/*
 * Round-trips a report set through LoaderNoCache. The test builds a main and a detail report, a
 * query data set, a tabular bound to that data set, and a subreport that points at the detail
 * report. It saves the set to a temporary file and loads it back. Each object is found again in
 * the copy by its old instance name, and the links between objects point at the loaded copies.
 */
package jet.reportset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import jet.jetc.LoaderNoCache;
import jet.report.JetRptSubReport;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import org.junit.Test;

public class ReportSetSaveLoadTest {

	@Test
	public void aReportSetReadsBackWithItsReportsDataSetsAndObjects() throws Exception {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport main = setLogic.addReport(set, setLogic.createReport());
		JetRptReport detail = setLogic.addReport(set, setLogic.createReport());
		JetRptDataSet sales = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Sales", null));
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(2, 1);
		tabular.dataInherit.set(false);
		tabular.dataSet.setObject(sales);
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), tabular);
		// The subreport refers to the detail report only through its instance name, which
		// getSubOrLinkReport has to resolve again after loading.
		JetRptSubReport sub = ObjectLogicFactory.getSubReportLogic().createSubReport("", detail.getInstName(), "",
				"Detail", new Vector(), new Vector(), new Vector());
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), sub);

		File f = File.createTempFile("set", ".cls");
		f.deleteOnExit();
		LoaderNoCache.save(set, "Sales", f.getPath());
		// Loading goes through a fresh loader on the same path, so the copy shares no objects with
		// set.
		JetRptReportSet copy = (JetRptReportSet) new LoaderNoCache(f.getPath()).loadObject(false);

		assertEquals(2, copy.getAllReportsName().length);
		JetRptReport main2 = copy.getReport(main.getInstName());
		assertNotNull(main2);
		JetRptDataSet sales2 = copy.getDataSet(sales.getInstName());
		assertEquals("Sales", sales2.getQueryName());
		JetRptTabular tabular2 = (JetRptTabular) copy.nameToObject(tabular.getInstName());
		assertEquals(2, tabular2.getTabularCells().length);
		// the reference to the data set is read back to the data set read
		assertSame(sales2, tabular2.dataSet.getObject());
		JetRptSubReport sub2 = (JetRptSubReport) copy.nameToObject(sub.getInstName());
		// The loaded subreport resolves to the loaded detail report, not to the one built above.
		assertSame(copy.getReport(detail.getInstName()), ObjectLogicFactory.getReportLogic().getSubOrLinkReport(sub2));
		assertTrue(ObjectLogicFactory.getReportLogic().getUsedDataSet(main2).contains(sales2));
	}
}
