package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.reportset.JCannotFoundDatasourceException;
import org.junit.Test;

public class ReportSetLogicImplTest {

	private final ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();

	private static JetUUniverse catalog() {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		db.addQuery(q);
		return universe;
	}

	@Test
	public void aReportIsCopiedIntoAnotherSetAndLeavesItsOwn() {
		JetRptReportSet source = logic.createReportSet(null);
		JetRptReport report = logic.addReport(source, logic.createReport());
		JetRptReportSet target = logic.createReportSet(null);
		List imported = logic.importReports(source, new String[] { report.getInstName() }, target, -1);
		assertEquals(1, imported.size());
		assertEquals(1, target.getReports().size());
		assertEquals(1, source.getReports().size());
	}

	@Test
	public void validationFindsTheDataSourceAndQueryOfEachDataSetInTheCatalog() throws Exception {
		JetRptReportSet set = logic.createReportSet(catalog());
		logic.addDataSet(set, logic.createQueryDataSet("u", "DS", "Orders", null));
		logic.validationCheck(set);

		logic.addDataSet(set, logic.createQueryDataSet("u", "DS", "Missing", null));
		try {
			logic.validationCheck(set);
			fail();
		} catch (CannotFindQuery e) {
		}

		set = logic.createReportSet(catalog());
		logic.addDataSet(set, logic.createQueryDataSet("u", "Other", "Orders", null));
		try {
			logic.validationCheck(set);
			fail();
		} catch (JCannotFoundDatasourceException e) {
		}
	}
}
