/*
 * Checks the boxes, written as x,y widthxheight, that APICrossTabController gives a cross tab with
 * one column header, one row header, one aggregate and four cells.
 */
package jet.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APICrossTabControllerTest {

	/**
	 * Adds an 80x20 aggregate cell; depth 0 on an axis marks that axis's total, so xdepth 0 lands
	 * in the right-hand total column and ydepth 0 in the bottom total row.
	 */
	private static JetRptCTAggField cell(JetRptCTCrossTab ct, int xdepth, int ydepth) {
		JetRptCTAggField f = new JetRptCTAggField();
		f.xdepth.set(xdepth);
		f.ydepth.set(ydepth);
		f.width.set(80);
		f.height.set(20);
		ct.add(f);
		return f;
	}

	private static String box(JRObjectTemplate o) {
		return o.x.get() + "," + o.y.get() + " " + o.width.get() + "x" + o.height.get();
	}

	/**
	 * One row header, one column header and one aggregate: the detail cell sits right of the row
	 * header and under the column header, the totals to its right and below.
	 */
	@Test
	public void cellsAreLaidOutInTheGridOfTheHeaders() {
		JetRptCTCrossTab ct = new JetRptCTCrossTab();
		ct.hGap.set(2);
		ct.vGap.set(2);
		JetRptCTHdDBField column = new JetRptCTHdDBField();
		column.isXheader.set(true);
		column.height.set(40);
		JetRptCTHdDBField row = new JetRptCTHdDBField();
		row.width.set(100);
		ct.add(column);
		ct.add(row);
		ct.add(new JetRptCTAggInfo());
		JetRptCTAggField detail = cell(ct, 1, 1), columnTotal = cell(ct, 0, 1), rowTotal = cell(ct, 1, 0), total = cell(ct, 0, 0);

		APICrossTabController c = new APICrossTabController(ct);
		assertEquals(1, c.getColumnInfo().size());
		assertEquals(1, c.getRowInfo().size());
		assertEquals(1, c.getSummaryInfo().size());

		assertEquals("2,46 100x20", box(row));
		assertEquals("106,2 80x40", box(column));
		// Each step past a cell adds its size plus 4, twice the gap of 2: 2 + 100 + 4 = 106
		// across, 2 + 40 + 4 = 46 down, then 106 + 80 + 4 = 190 and 46 + 20 + 4 = 70.
		assertEquals("106,46 80x20", box(detail));
		assertEquals("190,46 80x20", box(columnTotal));
		assertEquals("106,70 80x20", box(rowTotal));
		assertEquals("190,70 80x20", box(total));
	}
}
