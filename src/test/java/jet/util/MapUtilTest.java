package jet.util;

import static org.junit.Assert.assertEquals;

import jet.report.JetRptArea;

import org.junit.Test;

/** the shapes of the areas of a map, read from their coordinate text */
public class MapUtilTest {
	@Test
	public void anAreaOfSeveralPartsKeepsItsLargestPart() {
		JetRptArea area = new JetRptArea();
		area.type.set("Polygon");
		// a triangle of area 8 from point 0, then a square of area 16 from point 3
		area.coords.set("0,0,4,0,0,4, 10,10,14,10,14,14,10,14");
		area.coordParts.set("0,3");
		// The parts start at points 0 and 3: three points give 6 numbers, and four points give 8.
		int[][] parts = area.parseShapeInUnit();
		assertEquals(6, parts[0].length);
		assertEquals(8, parts[1].length);
		double[][] largest = MapUtil.getLargestShapeResult(area.type.intValue(), area.coords.get(), area.coordParts.get());
		// The square's area of 16 beats the triangle's 8; the 10 matches the square's starting
		// coordinate.
		assertEquals(16.0, largest[0][0], 0);
		assertEquals(10.0, largest[1][0], 0);
		// a circle keeps x, y and its radius
		assertEquals(Math.PI * 9, MapUtil.getLargestShapeResult(2, "5,5,3", "0")[0][0], 1e-9);
	}
}
