package jet.report.conditionalFormatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetColor;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.reportLogic.objectLogic.ConditionalFormattingLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class ConditionalFormattingManagerTest {

	/** A report object whose foreground a conditional format list may set. */
	public static class Cell extends JetObject implements ConditionalFormatable {
		public JetColor foreground = new JetColor(this, "Foreground", Color.blue);
		JetRptDataSet dataSet;
		JetRptReport report;
		JetRptConditionalFormatList list;

		/**
		 * Only Foreground can be formatted here, so a change to any other property asks for no new
		 * class.
		 */
		public HashMap getIndecialMapForCF() {
			HashMap m = new HashMap();
			m.put("Foreground", Integer.valueOf(0));
			return m;
		}
		/**
		 * Goes through JetObject's own name lookup, so "Foreground" finds the field above.
		 */
		public JetProperty getPropertyByCFControlName(String name) { return nameToProperty(name); }
		public JetRptReport getRptReport() { return report; }
		public JetRptDataSet getDataSet() { return dataSet; }
		public boolean canDoConditionalFormatting() { return true; }
		public boolean hasConditionalFormat() { return list != null; }
		public JetRptConditionalFormatList getConditionalFormatList() { return list; }
		/** refers to the list, as the report objects do */
		public void setConditionalFormatList(JetRptConditionalFormatList l) {
			// The old list stops referring to this object before the new one is taken, so no list
			// keeps an object that no longer uses it.
			if (list != null)
				list.removeReferencer(this);
			list = l;
			if (l != null)
				l.addReferencer(this);
		}
		/**
		 * These hooks keep nothing: saves are dropped and the getters give null.
		 */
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
		// The field is set directly rather than through the setter, which would add the referencer
		// a second time.
		list.addReferencer(cell);
		cell.list = list;

		ConditionalFormattingManager m = new ConditionalFormattingManager(rpt);
		// The unit is filed under the data set's name.
		m.addCompileUnit(cell, ds.getName(), list);
		m.compileCfFormula();
		// On failure the message shows the compile error.
		assertFalse(String.valueOf(m.getCompileError()), m.hasErrorDuringCompile());
		// One class for the one data set, kept in the report.
		assertEquals(1, rpt.getConditionalFormatClassSet().getChildren().size());
		// the class loads for its data source, as a run takes it
		assertNotNull(ReportTools.loadRptFormulaClass(ds.getName(), rpt));
		Vector formulas = rpt.getUFormulaSet(ds.getName()).getChildren();
		assertEquals(1, formulas.size());
		// the formula of the color gives text, and its column says so
		assertEquals(java.sql.Types.VARCHAR, ((JetRptUFormula) formulas.get(0)).getSqlType());
		// isChagneByFmtt marks the foreground as set by the formats.
		assertTrue(cell.foreground.isChagneByFmtt());

		// a property outside the formats does not ask for a new class; one inside does
		assertFalse(m.notifyObjectPropertyChanged(cell, "Background"));
		assertTrue(m.notifyObjectPropertyChanged(cell, "Foreground"));
	}

	/**
	 * Formats set through the logic join the report's lists and its manager, which the report made
	 * empty when it was added to its set, so they are compiled; set again they replace the old
	 * list, and dropped they leave both.
	 */
	@Test
	public void formatsSetThroughTheLogicAreCompiled() throws Exception {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = logic.createReportSet(new JetUUniverse());
		JetRptDataSet ds = logic.addDataSet(set, new JetRptQueryDataSet());
		JetRptReport rpt = logic.addReport(set, logic.createReport());
		Cell cell = new Cell();
		cell.dataSet = ds;
		cell.report = rpt;
		JetRptConditionalFormat red = new JetRptConditionalFormat();
		red.foreground.set(Color.red);
		Vector infos = new Vector();
		// The info carries red's borders, font and colors, so the list made from it sets the red
		// foreground.
		infos.add(new ConditionalFormatInfo(null, red.getTopBorder(), red.getBottomBorder(), red.getLeftBorder(),
				red.getRightBorder(), red.getFontFace(), red.getFontSize(), false, false, false, red.getFontColor(),
				red.getBgColor()));

		ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
		// Set twice: the second call replaces the list rather than adding one, so the report still
		// holds only one.
		cfLogic.setConditionalFormatting(cell, infos);
		cfLogic.setConditionalFormatting(cell, infos);
		assertEquals(1, rpt.getConditionalFormatSet().size());
		// Compiles through the report's own manager, not a new one.
		rpt.compileConditionalFormatFormula();
		assertFalse(String.valueOf(rpt.getConditionalFormattingManager().getCompileError()),
				rpt.getConditionalFormattingManager().hasErrorDuringCompile());
		assertEquals(1, rpt.getConditionalFormatClassSet().getChildren().size());
		// Here the formulas are looked up by the data set's data source name.
		assertEquals(1, rpt.getUFormulaSet(ds.getDataSourceName()).getChildren().size());
		assertTrue(cell.foreground.isChagneByFmtt());

		// Removal takes the list out of the report and away from the cell.
		cfLogic.removeConditionalFormatList(cell);
		assertEquals(0, rpt.getConditionalFormatSet().size());
		assertFalse(cell.hasConditionalFormat());
	}
}
