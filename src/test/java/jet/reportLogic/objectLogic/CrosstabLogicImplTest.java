/*
 * Tests crosstab logic: building a crosstab from row, column and aggregation infos, inserting and
 * removing rows and aggregations, rotating, moving aggregations, and keeping a conditional format
 * through a row insert. The create helper builds a crosstab with row header Region, column header
 * Year and one Sum aggregation labelled Total. It then adds the crosstab to the body of a new
 * report in a new report set. State is read back through CrosstableInfo and the logic's width and
 * height.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.dataengine.api.expression.OperatorTypes;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import org.junit.Test;

public class CrosstabLogicImplTest {

	private final CrosstabLogic logic = ObjectLogicFactory.getCrosstabLogic();

	private JetRptCTCrossTab create() {
		Vector rows = new Vector();
		// The second argument is false for the row field and true for the column field, and
		// rotation leaves it false on the field that becomes a row.
		rows.add(new CTHdFldInfo("Region", false));
		Vector columns = new Vector();
		columns.add(new CTHdFldInfo("Year", true));
		Vector aggregations = new Vector();
		aggregations.add(new CTSumFldInfo("Sum", "Amount", "Total"));
		JetRptCTCrossTab ct = logic.createCrossTable(rows, columns, aggregations, true, 0);
		// a crosstab of a report, whose objects are named in its report set
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), ct);
		return ct;
	}

	@Test
	public void aCrosstabIsMadeWithItsRowsColumnsAndAggregationsAndTakesMoreOfThem() {
		JetRptCTCrossTab ct = create();
		assertNotNull(ct);
		assertFalse(logic.isBlankStructureCrosstab(ct));
		// Width and height are taken before any change, so removing what was inserted can be
		// checked to give them back.
		int width = logic.getCrosstabWidth(ct);
		int height = logic.getCrosstabHeight(ct);

		// a row header stands beside the others
		logic.insertRow(ct, new CTHdFldInfo("Country", false), 1);
		assertTrue(logic.getCrosstabWidth(ct) > width);
		logic.insertAggregation(ct, new CTSumFldInfo("Count", "Amount", "Count"), 1);
		// Index 1 is where both the new row and the new aggregation went, so these removals undo
		// exactly the two inserts.
		logic.removeRow(ct, 1);
		logic.removeAggregation(ct, 1);
		assertEquals(width, logic.getCrosstabWidth(ct));
		assertEquals(height, logic.getCrosstabHeight(ct));
	}

	@Test
	public void rotatingSwapsTheRowAndColumnFields() {
		JetRptCTCrossTab ct = create();
		logic.rotateCrosstab(ct);
		CrosstableInfo info = CrosstableInfo.getCrosstableInfo(ct);
		assertEquals("Year", ((CTHdFldInfo) info.getRowFldInfos().get(0)).get_fldname());
		assertEquals("Region", ((CTHdFldInfo) info.getColumnFldInfos().get(0)).get_fldname());
		assertFalse(((CTHdFldInfo) info.getRowFldInfos().get(0)).get_isXheader());

		// A second rotation brings Region back as the row field.
		logic.rotateCrosstab(ct);
		info = CrosstableInfo.getCrosstableInfo(ct);
		assertEquals("Region", ((CTHdFldInfo) info.getRowFldInfos().get(0)).get_fldname());
	}

	@Test
	public void aMovedAggregationShiftsTheOnesBetween() {
		JetRptCTCrossTab ct = create();
		logic.insertAggregation(ct, new CTSumFldInfo("Count", "Amount", "Count"), 1);
		logic.insertAggregation(ct, new CTSumFldInfo("Max", "Amount", "Max"), 2);
		// Before the move the order is Total, Count, Max; moving index 0 to 2 shifts Count and Max
		// down by one and puts Total last.
		logic.moveAggregation(ct, 0, 2);
		Vector sums = CrosstableInfo.getCrosstableInfo(ct).getSummaryFldInfos();
		assertEquals("Count", ((CTSumFldInfo) sums.get(0)).get_label());
		assertEquals("Max", ((CTSumFldInfo) sums.get(1)).get_label());
		assertEquals("Total", ((CTSumFldInfo) sums.get(2)).get_label());
	}

	@Test
	public void aConditionOnANameNoCellHasStaysWhenARowIsInserted() throws Exception {
		JetRptCTCrossTab ct = create();
		JetRptCTAggField agg = null;
		// Scans the crosstab's children for an aggregation cell, keeping the last one found.
		for (int i = 0; i < ct.getChildren().size(); i++)
			if (ct.getChildren().get(i) instanceof JetRptCTAggField)
				agg = (JetRptCTAggField) ct.getChildren().get(i);
		JetRptConditionalFormat red = new JetRptConditionalFormat();
		Vector infos = new Vector();
		// The condition is Amount greater than 2, with borders, font and colours taken from a
		// fresh conditional format.
		infos.add(new ConditionalFormatInfo(JetFilterExpressionToolKit.convertToIExpression(
				JetFilterExpressionFactory.createBinaryConditionExpression(OperatorTypes.MORE_THAN,
						JetFilterExpressionFactory.createReferenceExpression("Amount", "Amount"),
						JetFilterExpressionFactory.createConstantExpression("2", "2"))), red.getTopBorder(),
				red.getBottomBorder(), red.getLeftBorder(), red.getRightBorder(), red.getFontFace(), red.getFontSize(),
				false, false, false, red.getFontColor(), red.getBgColor()));
		ObjectLogicFactory.getConditionalFormattingLogic().setConditionalFormatting(agg, infos);

		// After insertRow2 adds Country at index 1, the aggregation cell must still hold its one
		// condition.
		logic.insertRow2(ct, new CTHdFldInfo("Country", false), 1);
		assertEquals(1, ObjectLogicFactory.getConditionalFormattingLogic().getConditionalFormatting(agg).size());
	}
}
