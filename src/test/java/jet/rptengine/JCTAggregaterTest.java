/*
 * Checks JCTAggregater with three aggregations and one empty slot. First it feeds record by record
 * through a reused record. Then it merges two sets of partial results into a total, as a crosstab
 * total cell does.
 */
package jet.rptengine;

import static org.junit.Assert.*;

import jet.connect.DbBigInt;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.formula.Aggregation;
import jet.formula.DataType;
import jet.util.DbRecordable;
import jet.util.DbValueable;

import org.junit.Test;

public class JCTAggregaterTest {

	/** a record moved over the rows of one column QTY, like a crosstab's reused record */
	private static class Row implements DbRecordable {
		private final long[] qty;
		private final DbBigInt cell = new DbBigInt(DataType.toDbColDesc(1, -1, -1));
		private int index;

		Row(long[] qty) {
			this.qty = qty;
		}

		public DbValue getCell(int i) {
			return i == 0 ? cell : null;
		}

		public DbValue getCell(String name) {
			return "QTY".equals(name) ? cell : null;
		}

		public DbValue[] getValueArray() {
			return new DbValue[] { cell };
		}

		public int size() {
			return 1;
		}

		public void setRecordIndex(int i) {
			index = i;
			// Each move loads that row's value into the one shared cell, so every value has to be
			// read before the next move.
			cell.set(qty[i]);
		}

		public int getRecordIndex() {
			return index;
		}

		public void refresh(boolean isJoinLeft) {
		}

		public void update(jet.connect.DbColDesc desc) {
		}
	}

	private static double number(DbValueable v) {
		return ((DbNumber) v).doubleValue();
	}

	private static JCTAggregater aggregater() {
		JCTAggregater a = new JCTAggregater();
		a.addAggs(Aggregation.mapCode("Sum", "qty", "", true));
		// A null aggregation keeps its slot, so results stay aligned by position and r[1] comes
		// back null.
		a.addAggs(null);
		a.addAggs(Aggregation.mapCode("Count", "QTY", "", true));
		a.addAggs(Aggregation.mapCode("Max", "QTY", "", true));
		return a;
	}

	@Test
	public void aCellAggregatesTheValuesOfItsRecords() {
		JCTAggregater a = aggregater();
		Row row = new Row(new long[] { 3, 7, 5 });
		for (int i = 0; i < 3; i++) {
			row.setRecordIndex(i);
			a.aggregate(row);
		}
		DbValueable[] r = a.getResults();
		assertEquals(4, r.length);
		// 3 + 7 + 5 = 15, three records are counted, and 7 is the largest.
		assertEquals(15, number(r[0]), 0);
		assertNull(r[1]);
		assertEquals(3, number(r[2]), 0);
		assertEquals(7, number(r[3]), 0);
	}

	@Test
	public void aTotalCellAddsUpItsParts() {
		JCTAggregater part = aggregater();
		Row row = new Row(new long[] { 3, 7, 5, 11 });
		row.setRecordIndex(0);
		part.aggregate(row);
		row.setRecordIndex(1);
		part.aggregate(row);
		DbValueable[] first = part.getResults();
		// reset clears the running values, so the second part sees only records 2 and 3.
		part.reset();
		row.setRecordIndex(2);
		part.aggregate(row);
		row.setRecordIndex(3);
		part.aggregate(row);
		DbValueable[] second = part.getResults();

		JCTAggregater total = aggregater();
		// This overload merges finished results. The parts are sums 10 and 16, counts 2 and 2, and
		// maxima 7 and 11. They give 26 and 11, and a count of 4, which means the parts' counts
		// are added rather than the arrays counted.
		total.aggregate(first);
		total.aggregate(second);
		DbValueable[] r = total.getResults();
		assertEquals(26, number(r[0]), 0);
		assertEquals(4, number(r[2]), 0);
		assertEquals(11, number(r[3]), 0);
		total.reset();
		assertEquals(0, number(total.getResults()[2]), 0);
	}
}
