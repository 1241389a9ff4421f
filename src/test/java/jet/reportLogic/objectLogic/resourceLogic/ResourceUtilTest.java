/*
 * Checks that DataContainerInfo, built by DataContainerInfoFactory, gathers the data names and
 * parameters used inside a report container. The first test builds a catalog with one query field
 * and one parameter, a data set over that query, and a tabular whose two cells hold a DB field and
 * a parameter field. The second test builds a grouped section with no data set. Both tests read
 * names back in upper case, although they were created in mixed case.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptDBField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptParameterField;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class ResourceUtilTest {

	@Test
	public void theWalkOfAContainerCollectsItsFieldsAndParameters() {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		db.addQuery(q);
		db.addParameter(new JetUParameter("MinAmount", "", "MinAmount", "Integer", "10"));
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(universe);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptDataSet ds = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Orders", null));
		// createTabular(2, 1) yields at least the two cells used below, at indexes 0 and 1.
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(2, 1);
		// Inheritance is switched off before the tabular is bound to ds, the data set over the
		// Orders query, so the walk has a data set of its own to resolve names against.
		tabular.dataInherit.set(false);
		tabular.dataSet.setObject(ds);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), tabular);
		JetRptDBField amount = new JetRptDBField();
		amount.columnName.set("Amount");
		ObjectLogicFactory.getBasicComponentLogic().add(tabular.getTabularCells()[0], amount);
		JetRptParameterField param = new JetRptParameterField();
		param.param.set("MinAmount");
		ObjectLogicFactory.getBasicComponentLogic().add(tabular.getTabularCells()[1], param);

		DataContainerInfo info = DataContainerInfoFactory.newInstance().createDataContainerInfo(universe, report, tabular,
				false, true, false);
		// The field was named "Amount" but is expected as "AMOUNT". Passing the set as the message
		// prints its content when the check fails.
		assertTrue(String.valueOf(info.getMappingNames(false)), info.getMappingNames(false).contains("AMOUNT"));
		// Parameters come back as a map keyed by the upper-cased name, so "MinAmount" is found
		// under "MINAMOUNT".
		assertTrue(String.valueOf(info.getParameters(false, false)), info.getParameters(false, false).containsKey("MINAMOUNT"));
	}

	@Test
	public void aGroupedBandedObjectWithoutADataSetHasNoParameters() {
		SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();
		JetRptSectionObject section = logic.createSectionObject();
		JetRptGroupPanel group = logic.createGroupPanel();
		group.groupBy.set("Region");
		logic.addGroupPanel(section, group, 0);
		DataContainerInfo info = DataContainerInfoFactory.newInstance().createDataContainerInfo(section, true, true);
		// Grouping by Region adds no entry, so the map stays empty when there is no data set.
		assertEquals(0, info.getParameters(true, true).size());
	}
}
