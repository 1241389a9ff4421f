/*
 * Checks that a chart paper's wall, floor and gauge fill properties are entered by name in its
 * property index and resolve through nameToProperty. It also checks that wall and floor settings
 * survive writing the paper with JetCWriter and reading it back with JetCReader.
 */
package jet.report.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import jet.controls.JetProperty;
import jet.jetc.JetCReader;
import jet.jetc.JetCWriter;

import org.junit.Test;

public class JetChartWallPropertiesTest {

	/**
	 * The wall and floor properties a paper creates are exactly the Wall and Floor names of its
	 * property index, and they survive saving and loading the paper.
	 */
	@Test
	public void wallAndFloorPropertiesAreIndexedAndSaved() throws Exception {
		JetRptChartPaper paper = new JetRptChartPaper();
		HashMap map = paper.getIndecialMap();
		int created = 0;
		JetChartWallProperties[] walls = {paper.wallProperties, paper.floorProperties};
		for (int w = 0; w < walls.length; w++)
			for (Iterator it = walls[w].properties.iterator(); it.hasNext(); created++) {
				String name = ((JetProperty) it.next()).getName();
				assertTrue(name, map.containsKey(name));
			}
		int indexed = 0;
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name.startsWith("Wall") || name.startsWith("Floor")) {
				assertNotNull(name, paper.nameToProperty(name));
				indexed++;
			}
		}
		// Comparing with the number of Wall and Floor index entries catches an entry that no wall
		// or floor property accounts for.
		assertEquals(indexed, created);

		// Setting a gradient fill and a red border before writing lets the read-back values show
		// that these settings were saved.
		paper.wallProperties.boundFillPattern.type.set("Gradient");
		paper.floorProperties.borderPen.color.set(Color.red);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new JetCWriter().write(paper, out, "Paper");
		JetRptChartPaper back = (JetRptChartPaper) new JetCReader().read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(JetChartFillPattern.GRADIENT, back.wallProperties.boundFillPattern.type.intValue());
		assertEquals(Color.red, back.floorProperties.borderPen.color.get());
	}

	/** The gauge fills create the Gauge names of the paper's index, each of which resolves. */
	@Test
	public void gaugeFillPropertiesAreIndexed() {
		JetRptChartPaper paper = new JetRptChartPaper();
		HashMap map = paper.getIndecialMap();
		JetChartFillPattern[] fills = {paper.gaugeAlertColorFill, paper.gaugeNormalColorFill, paper.gaugeErrorColorFill};
		for (int f = 0; f < fills.length; f++)
			for (Iterator it = fills[f].properties.iterator(); it.hasNext();) {
				String name = ((JetProperty) it.next()).getName();
				assertTrue(name, map.containsKey(name));
			}
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name.startsWith("Gauge"))
				assertNotNull(name, paper.nameToProperty(name));
		}
		// The alert fill's colour starts out as orange.
		assertEquals(Color.orange, ((jet.controls.JetColor) paper.nameToProperty("GaugeAlertColor")).get());
	}
}
