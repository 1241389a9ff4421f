package jet.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CrosstabArchitectureTest {

	/**
	 * A cross tab's children are sorted by their place: column headers and row headers by
	 * depth, aggregate infos by index.
	 */
	@Test
	public void childrenAreSortedByPlace() {
		JetRptCTCrossTab ct = new JetRptCTCrossTab();
		JetRptCTHdDBField column = new JetRptCTHdDBField();
		// Only the field marked as an x header is a column header; the other two are row headers.
		column.isXheader.set(true);
		JetRptCTHdDBField row0 = new JetRptCTHdDBField();
		JetRptCTHdDBField row1 = new JetRptCTHdDBField();
		// row0 keeps the default depth 0, so row1 must sort after it.
		row1.depth.set(1);
		JetRptCTAggInfo agg = new JetRptCTAggInfo();
		// Rows are added before the column so that the test shows the order comes from place, not
		// from adding.
		ct.add(row0);
		ct.add(row1);
		ct.add(column);
		ct.add(agg);

		CrosstabArchitecture a = ct.getArchitecture();
		assertEquals(1, a.xHeaders.size());
		assertSame(column, a.xHeaders.get(0));
		assertSame(row0, a.yHeaders.get(0));
		assertSame(row1, a.yHeaders.get(1));
		assertSame(agg, a.aggInfos.get(0));
		// No aggregate fields were added, so that list stays empty.
		assertEquals(0, a.cellAggFields.size());
	}
}
