package jet.report.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import chart.ChartShowValueInfo;
import chart.properties.control.ChartValProperties;

public class JetRptChartShowValueFuncContainerTest {

	/**
	 * Every info made here has the same fixed arguments, so the values differ only by axis and
	 * field.
	 */
	private static ChartShowValueInfo info(int axis, String field) {
		ChartShowValueInfo i = new ChartShowValueInfo(0, 1, axis, null);
		i.setValueOrignName(field);
		return i;
	}

	/**
	 * The listed values get settings, the settings of a value still listed are kept, and those
	 * of a value no longer listed are dropped; settings are found by axis, type and field.
	 */
	@Test
	public void settingsFollowTheListedValues() {
		JetRptChartShowValueFuncContainer c = new JetRptChartShowValueFuncContainer();
		ChartValProperties val = new ChartValProperties();
		val.add(info(0, "SALES"));
		val.add(info(1, "COST"));
		c.setChartValProperties(val);
		// Found by axis 0, type 1 and field SALES.
		JetRptChartShowValueFunc sales = c.getShowValueFunction(0, 1, "SALES", 0);
		assertNotNull(sales);
		// One settings object is made for each listed value.
		assertEquals(2, c.getAllShowValueFunction().size());

		ChartValProperties only = new ChartValProperties();
		only.add(info(0, "SALES"));
		c.setChartValProperties(only);
		// SALES is still listed, so its settings object is kept, not made anew.
		assertSame(sales, c.getShowValueFunction(0, 1, "SALES", 0));
		// COST is no longer listed, so its settings are gone.
		assertNull(c.getShowValueFunction(1, 1, "COST", 0));
		// The properties read back list only the values of the last list.
		assertEquals(1, c.getChartValProperties().getShowValueInfos().size());
	}

	/** A fill function without settings has none; with range settings, they are its setting. */
	@Test
	public void fillFunctionSetting() {
		JetRptChartShValFillColorFunction f = new JetRptChartShValFillColorFunction();
		// A fill function has no setting until range items are added to it.
		assertNull(f.getFillColorFunctionSetting());
		JetRptChartShValRangeCtrlItems ranges = new JetRptChartShValRangeCtrlItems();
		ranges.add(new JetRptChartShValRangeCtrlItem());
		f.add(ranges);
		assertSame(ranges, f.getFillColorFunctionSetting());
		assertEquals(1, ranges.getConditionalControlItems().size());
		// A new range item list starts with Other as its default label.
		assertEquals("Other", ranges.getCustomizedDefaultLabel());
	}
}
