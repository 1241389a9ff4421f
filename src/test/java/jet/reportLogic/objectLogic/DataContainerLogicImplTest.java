/*
 * Tests how a tabular cell resolves its data. When a tabular is bound to its own query data set,
 * it hands that data set and its data source and query names down to its cells. A section object
 * holding a parallel detail panel counts as parallel.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptSectionObject;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class DataContainerLogicImplTest {

	@Test
	public void aContainerThatInheritsItsDataTakesTheDataSetOfTheOneAroundIt() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptDataSet sales = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Sales", null));
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(1, 1);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), tabular);
		JetRptTabularCell cell = tabular.getTabularCells()[0];

		DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();
		// the body of a new report has no data set of its own
		assertNull(logic.getUsedDataSet(cell));

		// With inheritance turned off and the data set set on the tabular, the tabular becomes the
		// cell's data source, while the cell itself keeps inheriting.
		tabular.dataInherit.set(false);
		tabular.dataSet.setObject(sales);
		// Only the cell inherits here; the tabular, bound to its own data set, does not.
		assertTrue(logic.isInheritDataSet(cell));
		assertFalse(logic.isInheritDataSet(tabular));
		assertSame(sales, logic.getUsedDataSet(cell));
		// These names are the second and third arguments given to createQueryDataSet above.
		assertEquals("DS", logic.getUsedDatasourceName(cell));
		assertEquals("Sales", logic.getUsedQueryName(cell));
		// The container returned for the cell is the enclosing tabular that supplies its data set.
		assertSame(tabular, logic.getDataContainer(cell, true));
	}

	@Test
	public void aBandedObjectWithAParallelDetailIsParallel() {
		SectionObjectLogic soLogic = ObjectLogicFactory.getSectionObjectLogic();
		JetRptSectionObject section = soLogic.createSectionObject();
		// The true argument gives a parallel detail panel, and that is what makes the section
		// count as parallel below.
		soLogic.addDetailPanel(section, soLogic.createDetailPanel(true), 0);
		assertTrue(ObjectLogicFactory.getDataContainerLogic().isParallel(section));
	}
}
