package jet.rptengine;

import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.crosstab.CTAggregater;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.formula.DataType;
import jet.util.DbRecordable;
import jet.util.DbValueable;

/**
 * The summaries of a crosstab cell, one per summary of the crosstab in its order (see
 * JCrossTabCreater.getAggregater). A summary aggregates the values of its field in the records
 * of the cell; a total cell sums up the results of its parts instead (counts and sums add up,
 * minimums and maximums are taken again). A summary without aggregation (a special aggregate)
 * gives null.
 */
public class JCTAggregater implements CTAggregater {

	/** per summary: Aggregation[] (the first one computes), or null */
	private Vector aggs = new Vector();
	/** per summary: the values of the field in the records aggregated */
	private Vector[] values;
	/** per summary: the results of the parts aggregated */
	private Vector[] parts;

	public JCTAggregater() {
	}

	public void addAggs(Aggregation[] aggregations) {
		aggs.addElement(aggregations);
		// A new summary changes the number of slots, so the lists are made again on next use and
		// what was aggregated is dropped.
		values = null;
		parts = null;
	}

	private Aggregation aggregationOf(int i) {
		Aggregation[] a = (Aggregation[]) aggs.elementAt(i);
		return a == null || a.length == 0 ? null : a[0];
	}

	private void ensure() {
		if (values == null) {
			values = new Vector[aggs.size()];
			parts = new Vector[aggs.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = new Vector();
				parts[i] = new Vector();
			}
		}
	}

	public void aggregate(DbRecordable record) {
		ensure();
		for (int i = 0; i < values.length; i++) {
			Aggregation a = aggregationOf(i);
			if (a == null)
				continue;
			String field = a.getAggDesc().fieldname;
			DbValue v = record.getCell(field);
			// The record may hold its cells under upper-cased names.
			if (v == null && field != null)
				v = record.getCell(field.toUpperCase());
			// the record is moved on to the next row, so the value is kept as a copy
			values[i].addElement(v == null ? null : v.clone());
		}
	}

	public void aggregate(DbValueable[] results) {
		ensure();
		// Results past the number of summaries are ignored, and only DbValue results are kept.
		for (int i = 0; results != null && i < results.length && i < parts.length; i++) {
			if (results[i] instanceof DbValue)
				parts[i].addElement(((DbValue) results[i]).clone());
		}
	}

	public DbValueable[] getResults() {
		ensure();
		DbValueable[] results = new DbValueable[values.length];
		for (int i = 0; i < results.length; i++) {
			Aggregation a = aggregationOf(i);
			if (a == null)
				continue;
			// With part results the cell is a total: only its parts count, and its own record
			// values are ignored.
			if (parts[i].isEmpty()) {
				results[i] = a.compute(values[i]);
			} else {
				results[i] = combine(a.getAggDesc(), parts[i]);
			}
		}
		return results;
	}

	/** The result of a summary from the results of its parts. */
	private static DbValue combine(AggDesc desc, Vector partResults) {
		switch (desc.aggCode) {
		case Aggregation.COUNT:
		case Aggregation.DISTINCTCOUNT: {
			// Counts add up across parts, e.g. 3 and 4 give 7; null parts add nothing.
			long n = 0;
			for (int i = 0; i < partResults.size(); i++) {
				DbValue v = (DbValue) partResults.elementAt(i);
				if (v instanceof DbNumber && !v.isNull())
					n += ((DbNumber) v).longValue();
			}
			return new DbBigInt(DataType.toDbColDesc(1, -1, -1), n);
		}
		case Aggregation.SUM:
			return new Aggregation(new AggDesc(desc.fieldname, desc.groupname, Aggregation.SUM))
					.compute(partResults);
		default:
			// minimum, maximum (and the first value for none) over the parts
			return new Aggregation(desc).compute(partResults);
		}
	}

	public void reset() {
		// Clears what was aggregated; the summaries added stay.
		values = null;
		parts = null;
	}
}
