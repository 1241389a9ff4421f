package jet.report.conditionalFormatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetColor;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class ConditionalFormattingManagerTest {

	/** A report object whose foreground a conditional format list may set. */
	public static class Cell extends JetObject implements ConditionalFormatable {
		public JetColor foreground = new JetColor(this, "Foreground", Color.blue);
		JetRptDataSet dataSet;
		JetRptReport report;
		JetRptConditionalFormatList list;

		public HashMap getIndecialMapForCF() {
			HashMap m = new HashMap();
			m.put("Foreground", Integer.valueOf(0));
			return m;
		}
		public JetProperty getPropertyByCFControlName(String name) { return nameToProperty(name); }
		public JetRptReport getRptReport() { return report; }
		public JetRptDataSet getDataSet() { return dataSet; }
		public boolean canDoConditionalFormatting() { return true; }
		public boolean hasConditionalFormat() { return list != null; }
		public JetRptConditionalFormatList getConditionalFormatList() { return list; }
		public void setConditionalFormatList(JetRptConditionalFormatList l) { list = l; }
		public void saveTemporaryConditionalFormatList(JetRptConditionalFormatList t) {}
		public JetRptConditionalFormatList getSavedTemporaryConditionalFormatList() { return null; }
		public void tempSaveConditionalFormatInfoVectorForCrosstab(Vector info) {}
		public Vector getTempSaveConditionalFormatInfoVectorForCrosstab() { return null; }
	}

	/** The formats of a data set are compiled into one class stored in the report, with a formula for the property. */
	@Test
	public void formatsAreCompiledIntoTheReport() throws Exception {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = logic.createReportSet(new JetUUniverse());
		JetRptDataSet ds = logic.addDataSet(set, new JetRptQueryDataSet());
		JetRptReport rpt = logic.addReport(set, logic.createReport());

		Cell cell = new Cell();
		cell.dataSet = ds;
		cell.report = rpt;
		JetRptConditionalFormatList list = new JetRptConditionalFormatList();
		JetRptConditionalFormat format = new JetRptConditionalFormat();
		format.foreground.set(Color.red);
		list.add(format);
		list.addReferencer(cell);
		cell.list = list;

		ConditionalFormattingManager m = new ConditionalFormattingManager(rpt);
		m.addCompileUnit(cell, ds.getName(), list);
		m.compileCfFormula();
		assertFalse(String.valueOf(m.getCompileError()), m.hasErrorDuringCompile());
		assertEquals(1, rpt.getConditionalFormatClassSet().getChildren().size());
		Vector formulas = rpt.getUFormulaSet(ds.getName()).getChildren();
		assertEquals(1, formulas.size());
		// the formula of the color gives text, and its column says so
		assertEquals(java.sql.Types.VARCHAR, ((JetRptUFormula) formulas.get(0)).getSqlType());
		assertTrue(cell.foreground.isChagneByFmtt());

		// a property outside the formats does not ask for a new class; one inside does
		assertFalse(m.notifyObjectPropertyChanged(cell, "Background"));
		assertTrue(m.notifyObjectPropertyChanged(cell, "Foreground"));
	}
}
