package jet.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JetRptMapTest {

	/** The default area only gives the others their settings; it is left out unless asked for. */
	@Test
	public void areasWithAndWithoutTheDefault() {
		JetRptMap map = new JetRptMap();
		JetRptArea def = new JetRptArea();
		// Type 0 marks this as the default area, which the map makes the base of the other areas;
		// east is type 1.
		def.type.set(0);
		JetRptArea east = new JetRptArea();
		east.type.set(1);
		map.add(def);
		map.add(east);
		map.add(new JetRptPolyLine());

		// With false the default area is left out, so only east is listed; the polyline is not an
		// area and is never counted.
		JetRptArea[] areas = map.getAreas(false);
		assertEquals(1, areas.length);
		assertSame(east, areas[0]);
		assertEquals(2, map.getAreas(true).length);
		assertSame(def, east.getBasedArea());
		assertEquals(1, map.getMapPolyline().length);
	}

	/** Bytes that are no image leave the picture unset but the map counts as embedded. */
	@Test
	public void embeddingBadBytes() {
		JetRptMap map = new JetRptMap();
		map.setEmbedImage(new byte[] {1, 2, 3});
		// The flag is set even though the bytes give no image.
		assertTrue(map.bEmbed.get());
		assertEquals(null, map.src.getEmbedImage());
	}
}
