/*
 * Builds crosstabs from hand-made definitions whose only aggregate sums the AMT column, feeds the
 * four DATA records through the builder and checks the body cells, totals and header grids. Each
 * test calls getBuilder, optional setters, init, setLayout when used, the records and finish, in
 * that order. The tests vary sorting, total placement, measure count, nested column headers and
 * the empty crosstab.
 */
package jet.crosstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbRecord;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.report.JetRptCTAggSpecialField;
import jet.util.DbDatasourceable;
import jet.util.DbRecordable;
import jet.util.DbValueable;

import org.junit.Test;

public class CTCrossTabTest {
	static final DbColDesc INT = new DbColDesc(null, Types.INTEGER, 10, 0, 2);

	/** Sums the AMT column. */
	static class SumAggregater implements CTAggregater {
		int sum;

		public void aggregate(DbRecordable r) {
			sum += ((DbInteger) r.getCell("AMT")).get();
		}

		public void aggregate(DbValueable[] values) {
			sum += ((DbInteger) values[0]).get();
		}

		public DbValueable[] getResults() {
			return new DbValueable[] { new DbInteger(INT, sum) };
		}

		public void reset() {
			sum = 0;
		}
	}

	/**
	 * Order 0 sorts years ascending, while order 1 in the second test puts 2021 before 2020.
	 */
	static CTHdrDef hdr(final String fld, final int order) {
		return new CTHdrDef() {
			public int getIndex() { return 0; }
			public String getFldName() { return fld; }
			public int getOrder() { return order; }
			public boolean inWhichHdr() { return false; }
			public Object getTotalDesc() { return "Total"; }
			public String getSortFldName() { return null; }
		};
	}

	/**
	 * Each getAggregater call returns a new SumAggregater, so every cell sums on its own.
	 */
	static CTCrossTabDef def(final CTHdrDef[] cols, final CTHdrDef[] rows, final boolean distributive) {
		final CTAggDef agg = new CTAggDef() {
			public int getIndex() { return 0; }
			public boolean canBeBrowse() { return false; }
			public boolean isDistributive() { return distributive; }
			public String getRelativeField() { return "AMT"; }
			public String getBasedField() { return null; }
			public void setBasedField(String field) { }
		};
		return new CTCrossTabDef() {
			public DbDatasourceable getDataSrc() { return null; }
			public CTHdrDef[] getRowDefs() { return rows; }
			public CTHdrDef[] getColDefs() { return cols; }
			public CTAggDef[] getAggDefs() { return new CTAggDef[] { agg }; }
			public JetRptCTAggSpecialField[][][] getAggSpecFields() { return null; }
			public int whenAggregate() { return 0; }
			public CTAggregater getAggregater() { return new SumAggregater(); }
			public Object getXTotalDesc() { return "Grand"; }
			public Object getYTotalDesc() { return "Grand"; }
			public Vector getMeaDimNames() { return null; }
		};
	}

	/** Feeds the records through one reused record, as the engine does. */
	static void feed(CTBuilder builder, Object[][] rows) {
		DbRecordModel model = new DbRecordModel(new DbColDesc[] {
				new DbColDesc("REGION", Types.VARCHAR, 10, 0, 2),
				new DbColDesc("YEAR", Types.INTEGER, 10, 0, 2),
				new DbColDesc("AMT", Types.INTEGER, 10, 0, 2) }, null);
		// One record is refilled for every row, so the builder has to take the values out during
		// addRecord.
		DbRecord rec = new DbRecord(model);
		for (int i = 0; i < rows.length; i++) {
			((DbChar) rec.getCell(0)).set((String) rows[i][0]);
			((DbInteger) rec.getCell(1)).set(((Integer) rows[i][1]).intValue());
			((DbInteger) rec.getCell(2)).set(((Integer) rows[i][2]).intValue());
			builder.addRecord(rec);
		}
	}

	/**
	 * The sums are N 2020 = 10 + 1 = 11, N 2021 = 5, S 2020 = 7, so the N total is 16, the 2020
	 * total 18 and the grand total 23.
	 */
	static final Object[][] DATA = { { "N", 2020, 10 }, { "N", 2021, 5 }, { "S", 2020, 7 }, { "N", 2020, 1 } };

	static int val(CTGroup g) {
		return ((DbInteger) g.valAt(0)).get();
	}

	@Test
	public void buildsCellsTotalsAndHeaderGrids() {
		CTCrossTab ct = new CTCrossTab(def(new CTHdrDef[] { hdr("YEAR", 0) }, new CTHdrDef[] { hdr("REGION", 0) }, false));
		CTBuilder builder = ct.getBuilder();
		builder.setMeasureNum(1);
		builder.init();
		builder.setLayout(false, false);
		feed(builder, DATA);
		builder.finish();

		// The body is indexed by column, then row: columns 2020, 2021 and total; rows N, S and
		// total, so body[0][2] = 18 and body[2][2] = 23.
		CTGroup[][] body = ct.getBody();
		assertEquals(3, body.length);
		assertEquals(11, val(body[0][0]));
		assertEquals(5, val(body[1][0]));
		assertEquals(16, val(body[2][0]));
		assertEquals(7, val(body[0][1]));
		// S has no 2021 record, so that cell stays null instead of holding zero.
		assertNull(body[1][1]);
		assertEquals(7, val(body[2][1]));
		assertEquals(18, val(body[0][2]));
		assertEquals(23, val(body[2][2]));

		// The header grid is indexed by layer, then column; value cells have type true and layer
		// 1, while the grand total cell has type false, the X total text and layer 0.
		CTHdrCell[][] x = ct.getxHdr();
		assertEquals(2020, ((DbInteger) x[0][0].getValue()).get());
		assertTrue(x[0][0].getType());
		assertEquals(1, x[0][0].getNode().getLayer());
		assertFalse(x[0][2].getType());
		assertEquals("Grand", x[0][2].getValue());
		assertEquals(0, x[0][2].getNode().getLayer());
		assertEquals("N", ct.getyHdr()[0][0].getValue().toString());
	}

	@Test
	public void distributiveTotalsFirstDescendingAndRepeatedMeasures() {
		CTCrossTab ct = new CTCrossTab(def(new CTHdrDef[] { hdr("YEAR", 1) }, new CTHdrDef[] { hdr("REGION", 0) }, true));
		CTBuilder builder = ct.getBuilder();
		builder.setMeasureNum(2);
		builder.setMeasureTitleFirst(true);
		builder.init();
		// The totals come first on both axes, so rows run total, N, S and body[0][0] is the grand
		// total 23.
		builder.setLayout(true, true);
		feed(builder, DATA);
		builder.finish();

		CTGroup[][] body = ct.getBody();
		// total first, then 2021, 2020; the three columns once a measure
		assertEquals(6, body.length);
		assertEquals(23, val(body[0][0]));
		assertEquals(5, val(body[1][0]));
		assertEquals(18, val(body[2][0]));
		assertEquals(16, val(body[0][1]));
		assertEquals(body[1][2], body[4][2]);
		CTHdrCell[][] x = ct.getxHdr();
		assertFalse(x[0][3].getType());
		assertEquals(2021, ((DbInteger) x[0][4].getValue()).get());
		assertEquals(6, ct.getxRoot().getNodeList(true).size());
	}

	@Test
	public void spansUpperHeadersAndIgnoresRecordsOfAnEmptyCrosstab() {
		// With region above year, the columns run N 2020, N 2021, N total, S 2020, S total and
		// grand total; the N cell spans the two cells after it, which are null.
		CTCrossTab ct = new CTCrossTab(def(new CTHdrDef[] { hdr("REGION", 0), hdr("YEAR", 0) }, new CTHdrDef[0], false));
		CTBuilder builder = ct.getBuilder();
		builder.init();
		feed(builder, DATA);
		builder.finish();
		CTHdrCell[][] x = ct.getxHdr();
		// N: 2020, 2021, N total; S: 2020, S total; grand total
		assertEquals(6, x[0].length);
		assertEquals("N", x[0][0].getValue().toString());
		assertNull(x[0][1]);
		assertNull(x[0][2]);
		// A region total sits in the lower row under a null upper cell, while the grand total
		// holds the upper cell and leaves the lower one null.
		assertEquals("Total", x[1][2].getValue());
		assertEquals("S", x[0][3].getValue().toString());
		assertEquals("Grand", x[0][5].getValue());
		assertNull(x[1][5]);
		assertEquals(1, ct.getyHdr().length);
		assertEquals(23, val(ct.getBody()[5][0]));

		CTCrossTab empty = new CTCrossTab(def(new CTHdrDef[] { hdr("YEAR", 0) }, new CTHdrDef[0], false));
		builder = empty.getBuilder();
		// In an empty crosstab the fed records are ignored: one null body cell remains under a
		// single total header.
		builder.setEmptyCrosstab(true);
		builder.init();
		feed(builder, DATA);
		builder.finish();
		assertEquals(1, empty.getBody().length);
		assertNull(empty.getBody()[0][0]);
		assertFalse(empty.getxHdr()[0][0].getType());
	}
}
