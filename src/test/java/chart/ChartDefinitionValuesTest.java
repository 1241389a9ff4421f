package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChartDefinitionValuesTest {

	private static List values(String name) {
		List list = new ArrayList();
		// The same name is put in both name fields, so the name read back is the one given.
		list.add(new String[] { "0", name, name });
		return list;
	}

	/** Values added again to a type already on the axis join its list; the type stays once. */
	@Test
	public void valuesAddedToAnExistingTypeJoinItsList() {
		ChartDefinition def = new ChartDefinition("Region", null);
		def.addType("2DBarSideBySide", values("Sales"), false);
		def.addType("2DBarSideBySide", values("Cost"), false);
		// Adding the type again made no second data set.
		assertEquals(1, def.getChartDataSetInfos().length);
		assertArrayEquals(new String[] { "Sales", "Cost" }, def.getFakeDataValueNames());

		ChartDefinition read = new ChartDefinition();
		read.readFromString(def.writeToString());
		// The joined list must survive writing and reading back.
		assertArrayEquals(new String[] { "Sales", "Cost" }, read.getFakeDataValueNames());
	}

	/** An empty name is read back in its place, and the fields after it keep theirs. */
	@Test
	public void emptyFieldKeepsItsPlace() {
		// An empty category comes first, so a dropped empty field would shift "Year" into its
		// place.
		ChartDefinition def = new ChartDefinition("", "Year");
		def.addType("2DBarSideBySide", values(""), false);
		ChartDefinition read = new ChartDefinition();
		read.readFromString(def.writeToString());
		assertEquals("", read.getCategory());
		assertEquals("Year", read.getSeries());
		assertArrayEquals(new String[] { "" }, read.getFakeDataValueNames());
		// The written strings must match, so the empty fields are written back in their places.
		assertEquals(def.writeToString(), read.writeToString());
	}

	/**
	 * The detail fields of a value are written to their own string and read back by value name
	 * in any case; a copy keeps them, and a value the type does not hold has none.
	 */
	@Test
	public void detailFieldsAreWrittenReadAndCopied() {
		ChartDefinition def = new ChartDefinition("Region", null);
		def.addType("2DBarSideBySide", values("Sales"), false);
		List fields = new ArrayList();
		fields.add("Region");
		fields.add("Year");
		def.setShowValueGotoDetailFields("2DBarSideBySide", "Sales", false, fields);

		ChartDefinition read = new ChartDefinition();
		read.readFromString(def.writeToString());
		// The detail fields are in their own string, so they are loaded after the definition is
		// read.
		read.loadFromShowValuesGotoDetailFieldsString(def.toShowValuesGotoDetailFieldsString());
		// "SALES" checks that the value name is matched in any case.
		assertEquals(fields, read.getShowValueGotoDetailFields("2DBarSideBySide", "SALES", false));
		assertEquals(fields, def.getCopyInstance().getShowValueGotoDetailFields("2DBarSideBySide", "Sales", false));
		// A value the type does not hold gives null, not an empty list.
		assertEquals(null, read.getShowValueGotoDetailFields("2DBarSideBySide", "Cost", false));
	}

	/** A type added without values has none, and takes the values added to it later. */
	@Test
	public void typeAddedWithoutValuesTakesLaterValues() {
		ChartDefinition def = new ChartDefinition("Region", null);
		def.addType("2DBarSideBySide", false);
		// The type is on the chart, but it holds no values yet.
		assertEquals(0, def.getShowValueInfoList().size());
		def.addType("2DBarSideBySide", values("Sales"), false);
		assertArrayEquals(new String[] { "Sales" }, def.getFakeDataValueNames());
	}
}
