/*
 * Checks that EditableLayoutManager merges edges closer than its maximum gap into shared lines and
 * maps spans to slot keys. It also checks that ExcelToolkit's long keys keep two signed ints.
 */
package jet.export.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jet.export.excel.ExcelToolkit;

public class EditableLayoutManagerTest {

	@Test
	public void edgesCloserThanTheGapShareOneLineAndSpansMapToSlots() {
		EditableLayoutManager m = new EditableLayoutManager();
		m.setMaxGap(5);
		m.add(0, 100, 0);
		m.add(0, 50, 1);
		m.add(52, 48, 1);
		m.calculate();
		// 50 and 52 are closer than 5, so the sheet has two slots
		assertEquals(2, m.getDeltas().length);
		// The key of the span 0..100 unpacks to 0 and 1, and the key of 52..100 unpacks to 1 and
		// 0.
		long whole = m.getSlot(0, 100).longValue();
		assertEquals(0, ExcelToolkit.getFactor1FromKey(whole));
		assertEquals(1, ExcelToolkit.getFactor2FromKey(whole));
		long second = m.getSlot(52, 48).longValue();
		assertEquals(1, ExcelToolkit.getFactor1FromKey(second));
		assertEquals(0, ExcelToolkit.getFactor2FromKey(second));
	}

	@Test
	public void keysPackTwoIntsSignsIncluded() {
		long k = ExcelToolkit.createKey(-3, -7);
		assertArrayEquals(new int[] {-3, -7}, new int[] {ExcelToolkit.getFactor1FromKey(k), ExcelToolkit.getFactor2FromKey(k)});
		// trimSpace also strips the no-break space U+00A0 and the tab at the ends, and keeps the
		// inner space.
		assertEquals("a b", ExcelToolkit.trimSpace("\u00a0 a b\t"));
	}
}
