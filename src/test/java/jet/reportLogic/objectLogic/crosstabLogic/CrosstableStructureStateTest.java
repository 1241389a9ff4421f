/*
 * Checks that a crosstab's structure state reads its row and column headers and its aggregations,
 * and that refreshing it after a row is removed updates that same state object. The crosstab is
 * built from two row headers, one column header and two aggregations, then placed in a report body
 * before the state is taken.
 */
package jet.reportLogic.objectLogic.crosstabLogic;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.CrosstabLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import org.junit.Test;

public class CrosstableStructureStateTest {

	@Test
	public void theStateReadsTheHeadersByDepthAndTheAggregationsByIndex() {
		CrosstabLogic logic = ObjectLogicFactory.getCrosstabLogic();
		Vector rows = new Vector();
		rows.add(new CTHdFldInfo("Region", false));
		rows.add(new CTHdFldInfo("Country", false));
		Vector columns = new Vector();
		columns.add(new CTHdFldInfo("Year", true));
		Vector aggregations = new Vector();
		aggregations.add(new CTSumFldInfo("Sum", "Amount", "Total"));
		aggregations.add(new CTSumFldInfo("Count", "Amount", "Count"));
		JetRptCTCrossTab ct = logic.createCrossTable(rows, columns, aggregations, true, 0);
		// a crosstab of a report, whose objects are named in its report set
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), ct);

		// The state is read from the crosstab when it is constructed.
		CrosstableStructureState state = new CrosstableStructureState(ct);
		assertEquals(2, state.rowSize);
		assertEquals(1, state.columnSize);
		assertEquals(2, state.aggInfoSize);
		// Row headers keep the order they were given in, with Region before Country.
		assertEquals("Region", ((CTHdFldInfo) state.vecRow.get(0)).get_fldname());
		assertEquals("Country", ((CTHdFldInfo) state.vecRow.get(1)).get_fldname());
		// a boundary of 0 is kept as -1
		assertEquals(-1, state.boundaryValue);

		// After the row at index 1 is removed, refreshCrossTabState updates this same state, so
		// its vecRow shrinks to one as well.
		logic.removeRow(ct, 1);
		assertEquals(1, state.refreshCrossTabState(ct).rowSize);
		assertEquals(1, state.vecRow.size());
	}
}
