package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;

public class ChartDefinitionTest {

	private static List values(String[][] v) {
		List list = new ArrayList();
		for (int i = 0; i < v.length; i++)
			list.add(v[i]);
		return list;
	}

	/**
	 * A combined definition (bars, a line on the second axis) is written to its string and read
	 * back the same, commas in names included; its data sets keep their types and axes.
	 */
	@Test
	public void definitionIsWrittenAndReadBack() {
		ChartDefinition def = new ChartDefinition("Region", "Year");
		// The comma in the third field checks that the separator is kept apart from names in the
		// written string.
		def.addType("2DBarSideBySide", values(new String[][] { { "0", "Sales", "Sales, total" } }), false);
		// The last argument true puts the line on the second axis, read back as axis 1 below.
		def.addType("2DLineArray", values(new String[][] { { "0", "Cost", "Cost" } }), true);
		String text = def.writeToString();

		ChartDefinition read = new ChartDefinition();
		read.readFromString(text);
		// Writing the read definition again must give the same string, so nothing the writer puts
		// in is lost.
		assertEquals(text, read.writeToString());
		assertEquals("Region", read.getCategory());
		assertEquals("Year", read.getSeries());
		ChartDataSetInfo[] infos = read.getChartDataSetInfos();
		assertEquals(2, infos.length);
		// The type names map to rows 0 and 2 of the built-in type table.
		assertEquals(ChartTypeInfo.BUILTINTYPES[0][0], infos[0].getChartType());
		assertEquals(0, infos[0].getAxisInfo());
		assertEquals(ChartTypeInfo.BUILTINTYPES[2][0], infos[1].getChartType());
		assertEquals(1, infos[1].getAxisInfo());
		// The third field of each value row, in the order the types were added.
		assertArrayEquals(new String[] { "Sales, total", "Cost" }, read.getFakeDataValueNames());
	}

	/** A donut type marks the definition as a donut; a type cannot be added twice to one axis. */
	@Test
	public void donutAndRepeatedType() {
		ChartDefinition def = new ChartDefinition("Region", null);
		def.addType("2DPieDonut", values(new String[][] { { "0", "Sales", "Sales" } }), false);
		assertTrue(def.isDonutType());
		assertFalse(def.is3DEffect());

		ChartDefinition bars = new ChartDefinition("Region", null);
		// Without values a type already on the axis throws; with values it joins the existing
		// list, as ChartDefinitionValuesTest shows.
		bars.addType("2DBarStack", false);
		try {
			bars.addType("2DBarStack", false);
			// Reached only if the second add returns normally.
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
