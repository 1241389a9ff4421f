/*
 * Round-trips a DSChartPlatform through its stream format. A chart with engine data and a legend
 * child is written to bytes, read back through a stub stream that hands out templates by index,
 * and compared field by field. One proxy helper fakes the templates and that stream, so the read
 * resolves child templates from the same array the writer used.
 */
package jet.datastream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class DSChartPlatformTest {

	/**
	 * Answers the object type, a template by index, and a property whose object is 0; any other
	 * call gets false, zero or null by its return type.
	 */
	private static Object proxy(Class c, final Object[] templates, final int type) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				Class r = m.getReturnType();
				if (m.getName().equals("getObjectType"))
					return Integer.valueOf(type);
				if (m.getName().equals("getTemplate"))
					return templates[((Short) args[0]).intValue()];
				if (m.getName().equals("getPropertyByName"))
					return proxy(jet.util.Propertiable.class, null, 0);
				if (m.getName().equals("getObject"))
					return Integer.valueOf(0);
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
		return new ArrayList(Arrays.asList(a));
	}

	/**
	 * The chart data the engine sets is written to the result stream and read back under the
	 * same names: categories, series, the value cube (a BigDecimal comes back as a Double), the
	 * alias names, the display value names and the chart ID; its legend comes back as a chart
	 * component.
	 */
	@Test
	public void chartDataIsWrittenAndReadBack() throws Exception {
		// Index 0 is the chart's own template and index 1 the legend's, matching the index set on
		// the legend below.
		Object[] templates = new Object[2];
		templates[0] = proxy(DSTemplatible.class, null, 71);
		templates[1] = proxy(DSTemplatible.class, null, 70);
		DSChartPlatform chart = new DSChartPlatform();
		chart.setTemplate((DSTemplatible) templates[0]);
		DSChartPlatformChild legend = new DSChartPlatformChild();
		legend.setTemplate((DSTemplatible) templates[1]);
		legend.setTemplateIndex((short) 1);
		legend.setX(10);
		legend.setY(20);
		legend.setWidth(30);
		legend.setHeight(40);
		chart.add(legend);
		// A null category is kept and comes back as null after the read.
		chart.setCategories(list(new Object[] { "East", null }));
		chart.setSerieses(list(new Object[] { Integer.valueOf(2024) }));
		List cube = new ArrayList();
		// One series group holding one series of two values, one of them a BigDecimal, to show
		// that it is read back as a Double.
		cube.add(list(new Object[] { list(new Object[] { Double.valueOf(1.5), new BigDecimal("2") }) }));
		chart.setDataCube(cube);
		chart.setDataReady(true);
		chart.setAlias(true);
		chart.setAliasCategoryName(new Vector(Arrays.asList(new Object[] { "Region" })));
		chart.setAliasSeriesName(new Vector(Arrays.asList(new Object[] { "Year" })));
		chart.setDisplayValueNames(new String[] { "Sales" });
		chart.setChartID("c1");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		chart.write(new DataOutputStream(bytes));

		VersionedDataInput in = new VersionedDataInput(new ByteArrayInputStream(bytes.toByteArray()), 0);
		// read does not take the leading int of the written bytes, so the test reads it off first.
		in.readInt();
		DSChartPlatform read = new DSChartPlatform();
		read.read(in, (DSDataStreamable) proxy(DSDataStreamable.class, templates, 0));

		assertTrue(read.isDataReady());
		assertEquals(Arrays.asList(new Object[] { "East", null }), read.getCategories());
		assertEquals(Arrays.asList(new Object[] { Integer.valueOf(2024) }), read.getSerieses());
		List values = (List) ((List) read.getDataCube().get(0)).get(0);
		assertEquals(Arrays.asList(new Object[] { Double.valueOf(1.5), Double.valueOf(2) }), values);
		assertTrue(read.hasAliasName());
		assertEquals("Region", read.getAliasCategory().get(0));
		assertEquals("Year", read.getAliasSeries().get(0));
		assertArrayEquals(new String[] { "Sales" }, read.getDisplayValueNames());
		assertEquals("c1", read.getChartID());
		// Nothing is left over, so read consumes exactly the bytes that write produced.
		assertEquals(0, in.available());
		// the legend comes back as a chart component with its bounds
		assertEquals(1, read.getChildren().size());
		JRVisiableResult child = (JRVisiableResult) read.getChildren().get(0);
		assertTrue(child instanceof DSChartPlatformChild);
		// The legend's x, y, width and height of 10, 20, 30 and 40 survive as its unit bounds.
		assertEquals(new java.awt.Rectangle(10, 20, 30, 40), child.getUnitBounds());
	}
}
