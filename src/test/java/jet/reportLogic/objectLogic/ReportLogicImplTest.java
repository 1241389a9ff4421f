/*
 * Covers report-level queries over a report set holding two reports. These include finding sub
 * reports and the report they lead to, working out which data containers an on-screen filter
 * control applies to, and switching a component's renderer while keeping its mode. The build
 * helper fills the three fields anew, so each test that calls it starts from a new set with a main
 * and a detail report.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import jet.report.JetRptFilterControl;
import jet.report.JetRptSubReport;
import jet.report.JetRptTextField;
import jet.report.mode.common.RptRenderer;
import jet.report.tabular.JetRptTabular;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class ReportLogicImplTest {

	private final ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();

	/**
	 * Set by build; each test that reads these fields calls build first.
	 */
	private JetRptReportSet set;
	private JetRptReport main;
	private JetRptReport detail;

	private void build() {
		set = setLogic.createReportSet(null);
		main = setLogic.addReport(set, setLogic.createReport());
		detail = setLogic.addReport(set, setLogic.createReport());
	}

	@Test
	public void aSubReportOfTheSameReportSetLeadsToItsReport() {
		build();
		// The sub report names its target by the detail report's instance name, and that name is
		// what getSubOrLinkReport resolves within the same set.
		JetRptSubReport sub = ObjectLogicFactory.getSubReportLogic().createSubReport("", detail.getInstName(), "",
				"Detail", new Vector(), new Vector(), new Vector());
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), sub);

		ReportLogic logic = ObjectLogicFactory.getReportLogic();
		assertEquals(1, logic.getAllSubReport(main).size());
		assertSame(sub, logic.getAllSubReport(main).get(0));
		assertSame(detail, logic.getSubOrLinkReport(sub));
		// A report whose only sub report is this plain one answers false to both checks and has no
		// bursting schemas.
		assertFalse(logic.hasRecSecInSubReport(main));
		assertFalse(logic.isBurstingReport(main));
		assertNull(logic.getBurstingSchemas(main));
		// a sub report naming a report the set does not hold leads nowhere
		sub.report.set("missing");
		assertNull(logic.getSubOrLinkReport(sub));
	}

	@Test
	public void aFilterControlAppliesToTheContainersOnTheDataSourceAndQueryOfItsEntries() {
		build();
		// The two data sets share a data source and differ only by query, so the filter entry's
		// query alone decides which tabular it reaches.
		JetRptDataSet sales = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Sales", null));
		JetRptDataSet other = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Other", null));
		JetRptTabular onSales = ObjectLogicFactory.getTabularLogic().createTabular(1, 1);
		onSales.dataInherit.set(false);
		onSales.dataSet.setObject(sales);
		JetRptTabular onOther = ObjectLogicFactory.getTabularLogic().createTabular(1, 1);
		onOther.dataInherit.set(false);
		onOther.dataSet.setObject(other);
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), onSales);
		ObjectLogicFactory.getBasicComponentLogic().add(main.getRptBody(), onOther);

		JetRptFilterControl control = new JetRptFilterControl();
		Vector entries = new Vector();
		// The entry's data source "ds" and query "SALES" differ in case from the data set's "DS"
		// and "Sales", so the match is expected to ignore case.
		entries.add(new JetRptFilterControl.OSFEntryInfo(0, "", "ds", "SALES", "", "Region", ""));
		control.setFilterEntries(entries);
		ControlObjectLogic logic = ObjectLogicFactory.getControlObjectLogic();
		// With false, only the containers bound directly to the data set are listed.
		List applied = logic.getOnScreenFilterAppliedTo(control, main, false);
		assertEquals(1, applied.size());
		assertSame(onSales, applied.get(0));
		// with all, the containers that take their data from it (its cell) too
		applied = logic.getOnScreenFilterAppliedTo(control, main, true);
		assertTrue(applied.contains(onSales));
		assertTrue(applied.contains(onSales.getTabularCells()[0]));
		assertFalse(applied.contains(onOther));
		// The filter info holds exactly the one entry set above.
		assertEquals(1, logic.getOnScreenFilterInfo(control).getOSFEntryList().size());

		// listed by instance name, it applies to none of the others
		Vector names = new Vector();
		names.add("no such container");
		// Once the control lists containers by instance name under this key, its entries' data
		// source and query no longer decide, and a name matching no container yields an empty
		// list.
		control.addApplyToInstName("~@IDCURRENT@~", names);
		assertTrue(logic.getOnScreenFilterAppliedTo(control, main, true).isEmpty());
	}

	@Test
	public void aNewModeHasARendererOfItsTypeAndChangingTheTypeKeepsTheMode() {
		ModeRendererLogic logic = ObjectLogicFactory.getModeRendererLogic();
		JetRptTextField field = new JetRptTextField();
		// A new field has no renderer until one is chosen.
		assertNull(logic.getComponentCurrentRenderer(field));
		// The first change gives the field a mode, and the returned renderer reports the type that
		// was asked for.
		RptRenderer rank = logic.changeRenderer(field, 1);
		assertNotNull(rank);
		assertEquals(1, rank.getRenderType());
		Object mode = field.getJetRptMode();
		// The mode is kept so the next change can be checked to reuse it rather than replace it.
		RptRenderer text = logic.changeRenderer(field, 0);
		assertEquals(0, text.getRenderType());
		assertSame(mode, field.getJetRptMode());
		assertSame(text, logic.getComponentCurrentRenderer(field));
		// going back finds the renderer the mode already has
		assertSame(rank, logic.changeRenderer(field, 1));
	}
}
