package chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class ChartDataFilterTest {

	/**
	 * A replacing filter shows its text for the name at its position; a keeping filter and a
	 * position without a filter leave the name.
	 */
	@Test
	public void filtersReplaceByPosition() {
		Vector filters = new Vector();
		// Each entry is {mode, text}, taken by position. Position 2 has no entry.
		filters.add(new Object[] {new Integer(ChartDataFilter.REPLACE), "Total"});
		filters.add(new Object[] {new Integer(ChartDataFilter.KEEP), "ignored"});
		ChartDataFilter f = new ChartDataFilter(filters);
		assertEquals("Total", f.filter("Sum", 0));
		// null means the caller keeps the original name. A keeping entry's text is never returned.
		assertNull(f.filter("Count", 1));
		assertNull(f.filter("Avg", 2));
	}
}
