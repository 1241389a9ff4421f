/*
 * Runs ChartDataSetModel.init over a small two-series model and checks the category names, values,
 * legend labels and sums it produces. These are checked after windowing, reversal and filtering,
 * and again after swapping series with categories.
 */
package chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ChartDataSetModelTest {

	/**
	 * init keeps the data window (an open end is -1), reverses the categories, and shows the
	 * filtered names of categories and series.
	 */
	@Test
	public void windowReversalAndFilters() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B", "C", "D" }));
		ChartDataSetInfo info = new ChartDataSetInfo(2);
		Chart1DDataSet set = new Chart1DDataSet(info, 4);
		set.addSeries(new Chart1DDataSeries(new Number[] { 1, 2, null, 4 }), "S0");
		set.addSeries(new Chart1DDataSeries(new Number[] { 5, 6, 7, 8 }), "S1");
		m.addChartDataSet(set);
		// Starting at category 1, with the other bounds -1 (open), keeps B, C and D.
		m.setDataWindow(1, -1, -1, -1);
		m.setReverseCategory(true);
		Vector f = new Vector();
		// The category filter replaces only position 0. After reversal the order is D, C, B, so
		// position 0 is D's name.
		f.add(new Object[] { Integer.valueOf(ChartDataFilter.REPLACE), "Last" });
		m.setCategoryFilter(new ChartDataFilter(f));
		Vector sf = new Vector();
		// The series filter keeps the name at position 0 and replaces the one at position 1 with
		// Second.
		sf.add(new Object[] { Integer.valueOf(ChartDataFilter.KEEP), null });
		sf.add(new Object[] { Integer.valueOf(ChartDataFilter.REPLACE), "Second" });
		m.setSeriesFilter(new ChartDataFilter(sf));
		m.init();

		assertEquals(3, m.getCategoryCount());
		assertEquals("Last", m.getFilteredCategoryName(0));
		assertEquals("C", m.getFilteredCategoryName(1));
		Chart1DDataSet out = (Chart1DDataSet) m.getChartDataSets().get(0);
		// S0 over D, C, B reads 4, null, 2.
		assertEquals(4, out.getValue(0, 0).intValue());
		assertNull(out.getValue(0, 1));
		assertEquals(2, out.getValue(0, 2).intValue());
		assertEquals(Arrays.asList(new String[] { "S0", "Second" }), out.getFilterLegendSeriesLabels());
		// The sum covers only the window: S0 gives 4+2 with the null skipped and S1 gives 8+7+6,
		// 27 in all.
		assertEquals(4 + 2 + 8 + 7 + 6, out.getAbsoluteValueSum(), 0);
	}

	/** With the groups swapped, the series become the categories and the categories the series. */
	@Test
	public void swapGroup() {
		ChartDataSetModel m = new ChartDataSetModel();
		m.setCategoryNames(Arrays.asList(new String[] { "A", "B", "C" }));
		Chart1DDataSet set = new Chart1DDataSet(new ChartDataSetInfo(2), 3);
		set.addSeries(new Chart1DDataSeries(new Number[] { 1, 2, 3 }), "S0");
		set.addSeries(new Chart1DDataSeries(new Number[] { 4, 5, 6 }), "S1");
		m.addChartDataSet(set);
		// Two series become two categories and three categories become three series. Value (2,1)
		// is therefore the old S1 at C, which is 6.
		m.setSwapGroup(true);
		m.init();

		assertEquals(2, m.getCategoryCount());
		assertEquals("S1", m.getFilteredCategoryName(1));
		Chart1DDataSet out = (Chart1DDataSet) m.getChartDataSets().get(0);
		assertEquals(3, out.getSeriesSize());
		assertEquals("C", out.getFilterLegendSeriesLabels().get(2));
		assertEquals(6, out.getValue(2, 1).intValue());
	}
}
