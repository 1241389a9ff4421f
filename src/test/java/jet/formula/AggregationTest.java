/*
 * Runs aggregation functions, chosen by name through Aggregation.mapCode and
 * RecAggregation.mapCode, over vectors of values or records. The ints helper always appends one
 * null integer, so every vector it builds also tests that nulls are left out. The cases cover
 * counts, sum, mean, extremes, variance and deviation, an empty input, a single value, an unknown
 * name and record filters.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.util.DbValueComparer;

import org.junit.Test;

public class AggregationTest {
	private static Vector ints(int[] v) {
		Vector r = new Vector();
		for (int i = 0; i < v.length; i++)
			r.addElement(new DbInteger(DbValue.INTEGER_DESC, v[i]));
		// A DbInteger built without a value is null.
		DbInteger nul = new DbInteger(DbValue.INTEGER_DESC);
		r.addElement(nul);
		return r;
	}

	private static DbValue agg(String function, Vector values) {
		// Only the first computed function that the mapping returns is used.
		return Aggregation.mapCode(function, "F", "G", false)[0].compute(values);
	}

	@Test
	public void functionsLeaveNullsOut() {
		Vector v = ints(new int[] {2, 4, 4, 6});
		assertEquals(4, ((DbBigInt) agg("Count", v)).value);
		assertEquals(3, ((DbBigInt) agg("DistinctCount", v)).value);
		assertEquals(16.0, ((DbDouble) agg("Sum", v)).value, 0);
		// A sum of 16 over the four non-null values gives a mean of 4, and the lower-case name avg
		// is still matched.
		assertEquals(4.0, ((DbDouble) agg("avg", v)).value, 0);
		assertEquals(2, ((DbInteger) agg("Min", v)).value);
		assertEquals(6, ((DbInteger) agg("Max", v)).value);
		// The deviations from 4 are -2, 0, 0 and 2, whose squares sum to 8: 8 / 4 = 2 for the
		// population variance, and sqrt(8 / 3) for StdDev, which divides by n - 1.
		assertEquals(2.0, ((DbDouble) agg("PopulationVariance", v)).value, 1e-9);
		assertEquals(Math.sqrt(8.0 / 3), ((DbDouble) agg("StdDev", v)).value, 1e-9);
	}

	@Test
	public void equalLargeValuesHaveNoDeviation() {
		Vector v = new Vector();
		for (int i = 0; i < 3; i++)
			v.addElement(new DbDouble(1000000000.3));
		assertEquals(0.0, ((DbDouble) agg("StdDev", v)).value, 1e-6);
	}

	@Test
	public void noValueGivesNullButCountsZero() {
		Vector none = ints(new int[0]);
		assertEquals(0, ((DbBigInt) agg("Count", none)).value);
		assertTrue(agg("Sum", none).isNull());
		assertTrue(agg("Max", none).isNull());
		// A single value gives a null StdDev, since n - 1 is zero.
		assertTrue(agg("StdDev", ints(new int[] {5})).isNull());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownFunctionIsRefused() {
		Aggregation.mapCode("Median", "F", "G", false);
	}

	@Test
	public void recordFiltersLookAtTheRecordOfTheLeastOrGreatestTarget() {
		DbValueComparer over = new DbValueComparer("B", new DbChar(DbValue.CHAR_DESC, "m"), 2);
		Vector rows = new Vector();
		String[] b = {"a", "z", "q"};
		for (int i = 0; i < 3; i++)
			rows.addElement(new DbValue[] {new DbInteger(DbValue.INTEGER_DESC, i), new DbChar(DbValue.CHAR_DESC, b[i])});
		// The rows pair A = 0, 1, 2 with B = a, z, q. RECMIN looks at the row with the least A (B
		// = a) and fails the comparison, while RECMAX looks at the row with the greatest A (B = q)
		// and passes it.
		assertEquals(false, ((DbBit) RecAggregation.mapCode("RECMIN", "A", "G", true, over, true, false)[0].compute(rows)).value);
		assertEquals(true, ((DbBit) RecAggregation.mapCode("RECMAX", "A", "G", true, over, true, false)[0].compute(rows)).value);
		assertEquals(true, ((DbBit) RecAggregation.mapCode("RECMIN", "A", "G", true, over, false, false)[0].compute(rows)).value);
		assertEquals(true, ((DbBit) RecAggregation.mapCode("RECSATISFY", "A", "G", true, over, true, false)[0].compute(rows)).value);
		assertEquals(false, ((DbBit) RecAggregation.mapCode("RECNOTSATISFY", "A", "G", true, over, false, false)[0].compute(rows)).value);
	}
}
