/*
 * Checks how JetChartPropertyValues converts stored chart property text to chart objects and back:
 * fill pattern lists and single patterns, legend filters, value label position lists, and the
 * default color lists for bullet charts. Most tests map a value one way and then back again, so
 * both directions are checked.
 */
package jet.datastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Vector;

import jet.controls.JetVector;
import org.junit.Test;

import chart.data.ChartDataFilter;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartTexturePattern;

public class JetChartPropertyValuesTest {

	@Test
	public void defaultPatternListGivesTheDefaultColors() {
		JetVector list = new JetVector(null, "PatternList");
		list.set(JetChartPropertyValues.getDefaultPatternString());
		// Loaded with the default pattern string, the list maps to COLORLENGTH patterns, one per
		// default color, and maps back to exactly the value the vector holds.
		ChartFillPattern[] patterns = JetChartPropertyValues.mapPatterns(list);
		assertEquals(JetChartPropertyValues.COLORLENGTH, patterns.length);
		assertEquals(new Color(JetChartPropertyValues.DEFAULTCOLORS[1]), ((ChartColorPattern) patterns[1]).getColor());
		assertEquals(list.get(), JetChartPropertyValues.mapPatternList(patterns));
	}

	@Test
	public void patternTextKeepsKindAndTransparency() {
		// From this text the test expects texture kind 3 and alpha 0.4, and the same string again
		// when the pattern is mapped back.
		ChartFillPattern t = JetChartPropertyValues.mapFillPattern("t3:0x000000:0xffffff040");
		assertTrue(t instanceof ChartTexturePattern);
		assertEquals(3, ((ChartTexturePattern) t).getPattern());
		assertEquals(0.4f, t.getAlpha(), 0.001f);
		assertEquals("t3:0x000000:0xffffff040", JetChartPropertyValues.mapFillPattern(t));
		// the unpadded form the report platform writes for its default colors
		assertEquals(new Color(0x3366cc), ((ChartColorPattern) JetChartPropertyValues.mapFillPattern("c0x3366cc000")).getColor());
	}

	@Test
	public void malformedPatternsAreLeftOut() {
		assertNull(JetChartPropertyValues.mapFillPattern("c0xzz0000"));
		assertNull(JetChartPropertyValues.mapFillPattern("c"));
		Vector v = new Vector();
		v.add("x0x000000000");
		v.add("c0x000000000");
		// The entry with the unknown kind letter x is dropped and only the valid color is kept, so
		// two entries give one pattern.
		assertEquals(1, JetChartPropertyValues.mapPatterns(v).length);
	}

	@Test
	public void filterReplacesOnlyTheNamesWithText() {
		JetVector list = new JetVector(null, "LegendFilter");
		Vector items = new Vector();
		items.add("");
		items.add("Other");
		list.set(items);
		// The empty first item leaves index 0 unreplaced (null), while index 1 gets Other;
		// mapFilterString rebuilds the same two items.
		ChartDataFilter filter = JetChartPropertyValues.mapChartDataFilter(list);
		assertNull(filter.filter("East", 0));
		assertEquals("Other", filter.filter("West", 1));
		assertEquals(items, JetChartPropertyValues.mapFilterString(filter));
	}

	@Test
	public void numberListsSkipNothing() {
		assertEquals("1,0,3", JetChartPropertyValues.mapValueLabelPositionList(new int[] {1, 0, 3}));
		// The unreadable middle entry keeps its slot and becomes 0, so three entries still give
		// three positions.
		int[] back = JetChartPropertyValues.mapValueLabelPositions("1,x,3");
		assertEquals(3, back.length);
		assertEquals(0, back[1]);
	}

	@Test
	public void bulletDefaultsFollowTheSplitSize() {
		String ranges = JetChartPropertyValues.getDefaultQualitativeRangesColorListString("1,2,3");
		JetVector list = new JetVector(null, "QualitativeRangesColorList");
		list.set(ranges);
		assertEquals(3, JetChartPropertyValues.mapPatterns(list).length);
		assertEquals("", JetChartPropertyValues.getDefaultComparativeMeasureColorListPatternString(null));
	}
}
