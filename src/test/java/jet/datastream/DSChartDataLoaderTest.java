/*
 * Checks the chart data loader behind DSChartPlatform: building a chart data model from the
 * categories, series and value cube set on the chart, ordering values by sort mode, and reducing
 * database values to the kinds a chart takes. Static helpers fake a template without properties
 * and build mutable lists and text values for the tests.
 */
package jet.datastream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import chart.ChartDefinition;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetModel;
import jet.connect.DbColDesc;
import jet.connect.DbValue;

public class DSChartDataLoaderTest {

	/** A template without properties. */
	private static DSTemplatible template() {
		// The proxy answers every template call with false, zero or null by return type, so the
		// chart sees no properties.
		return (DSTemplatible) Proxy.newProxyInstance(DSTemplatible.class.getClassLoader(),
				new Class[] { DSTemplatible.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						Class r = m.getReturnType();
						if (r == boolean.class)
							return Boolean.FALSE;
						if (r == int.class)
							return Integer.valueOf(0);
						if (r == short.class)
							return Short.valueOf((short) 0);
						return null;
					}
				});
	}

	private static List list(Object[] a) {
		// Copied into an ArrayList because Arrays.asList gives a fixed-size view.
		return new ArrayList(Arrays.asList(a));
	}

	private static DbValue value(String s) {
		DbValue v = DbValue.makeDbValue(new DbColDesc(null, Types.VARCHAR, 20, 0, 2));
		v.setValue(s);
		return v;
	}

	/**
	 * The categories, series and value cube the engine puts on a chart become the model's
	 * names and one data series per series group; before the data is ready there is no model.
	 */
	@Test
	public void modelFromEngineData() {
		DSChartPlatform chart = new DSChartPlatform();
		chart.setTemplate(template());
		// With no definition and no data ready, loadModel gives null instead of a model.
		assertNull(chart.getDataLoader().loadModel());
		ChartDefinition def = new ChartDefinition("Region", "Year");
		def.addType("2DBarSideBySide", Arrays.asList(new Object[] { new String[] { "0", "Sales", "Sales" } }), false);
		chart.getDataLoader().definition = def;
		chart.setCategories(list(new Object[] { "East", "West" }));
		chart.setSerieses(list(new Object[] { Integer.valueOf(2023), Integer.valueOf(2024) }));
		List cube = new ArrayList();
		// One series group: each inner list holds one series, its values in category order, so
		// West of 2024 is null.
		cube.add(list(new Object[] { list(new Object[] { Double.valueOf(1), Double.valueOf(2) }),
				list(new Object[] { Double.valueOf(3), null }) }));
		chart.setDataCube(cube);
		chart.setDataReady(true);

		ChartDataSetModel model = chart.getDataLoader().loadModel();
		assertEquals(Arrays.asList(new Object[] { "East", "West" }), model.getCategoryNames());
		// Series names become strings even though the series were set as Integers.
		assertEquals(Arrays.asList(new Object[] { "2023", "2024" }), model.getSeriesNames());
		Chart1DDataSet set = (Chart1DDataSet) model.getChartDataSets().get(0);
		assertEquals(2, set.getSeriesSize());
		// getValue(1, 0) takes series 2024, then category East, giving the 3.0 of the second inner
		// list.
		assertEquals(3.0, set.getValue(1, 0).doubleValue(), 0);
		assertNull(set.getValue(1, 1));
		assertEquals("2024", set.getFilterLegendSeriesLabels().get(1));
	}

	/** Sorting gives the order of the indexes; nulls come first, descending reverses it. */
	@Test
	public void sortGivesOrderOfIndexes() {
		DSChartDataLoader loader = new DSChartPlatform().getDataLoader();
		List values = list(new Object[] { value("b"), null, value("c"), value("a") });
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, loader.sort(values, DSChartDataLoader.SORT_NONE));
		// Ascending puts the null at index 1 first, then a (3), b (0) and c (2).
		assertArrayEquals(new int[] { 1, 3, 0, 2 }, loader.sort(values, DSChartDataLoader.SORT_ASCENDING));
		// Descending is the exact reverse, so the null comes last.
		assertArrayEquals(new int[] { 2, 0, 3, 1 }, loader.sort(values, DSChartDataLoader.SORT_DESCENDING));
	}

	/** Chart data takes only the kinds the chart writes: small numbers become Integers. */
	@Test
	public void chartDataKinds() {
		assertNull(DSChartDataLoader.getChartData(null));
		DbValue small = DbValue.makeDbValue(new DbColDesc(null, Types.SMALLINT, 5, 0, 2));
		small.setValue("7");
		assertEquals(Integer.valueOf(7), DSChartDataLoader.getChartData(small));
		DbValue dec = DbValue.makeDbValue(new DbColDesc(null, Types.DECIMAL, 10, 2, 2));
		dec.setValue("1.50");
		// compareTo ignores scale, so 1.50 and 1.5 match whatever scale the result keeps.
		assertEquals(0, new BigDecimal("1.5").compareTo((BigDecimal) DSChartDataLoader.getChartData(dec)));
		DbValue empty = DbValue.makeDbValue(new DbColDesc(null, Types.VARCHAR, 20, 0, 2));
		empty.setNull();
		// A database null gives no chart value.
		assertNull(DSChartDataLoader.getChartData(empty));
	}
}
