/*
 * Checks that appending areas to a map skips a default area, and that removing only the map's own
 * areas leaves the default ones in place.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jet.report.JetRptArea;
import jet.report.JetRptMap;
import org.junit.Test;

public class MapLogicImplTest {

	private final MapLogic logic = ObjectLogicFactory.getMapLogic();

	@Test
	public void areasAreAppendedAndRemovedBesideTheDefaultOne() {
		JetRptMap map = logic.createMapObject();
		// Both counts are taken before appending, since a new map may already hold areas; the true
		// count includes default areas and the false count only the map's own.
		int withDefault = logic.getAllAreas(map, true).size();
		int own = logic.getAllAreas(map, false).size();
		List areas = new ArrayList();
		// a default area (type 0) is not appended beside the map's own
		areas.add(logic.createDefaultArea());
		for (int i = 0; i < 2; i++) {
			JetRptArea area = logic.createDefaultArea();
			area.type.set(Integer.valueOf(1));
			areas.add(area);
		}
		logic.appendAllAreas(map, areas);
		// Only the two type 1 areas are added, so the own count grows by two, not three.
		assertEquals(own + 2, logic.getAllAreas(map, false).size());

		logic.removeAllAreas(map, false);
		// Removing with false drops every own area, so the full count falls to the default areas
		// alone, which is withDefault minus own.
		assertEquals(withDefault - own, logic.getAllAreas(map, true).size());
		assertEquals(0, logic.getAllAreas(map, false).size());
	}
}
