/*
 * Tests that MemoryCacheConditionCtrlExpander calls the expander it wraps once for each instance
 * name and key, keeps the result even when it is null, and calls it again after clear.
 */
package jet.rptservice.util;

import static org.junit.Assert.*;

import jet.rptservice.api.IConditionControlExpander;

import org.junit.Test;

public class MemoryCacheConditionCtrlExpanderTest {

	@Test
	public void aSettingIsExpandedOnceUntilCleared() throws Exception {
		// The one-element array lets the anonymous expander change the call count.
		final int[] calls = new int[1];
		MemoryCacheConditionCtrlExpander cache = new MemoryCacheConditionCtrlExpander(
				new IConditionControlExpander() {
					public Object expand(String instName, String key) {
						calls[0]++;
						// chart1 answers null so the test can show that a null result is cached as
						// well.
						return instName.equals("chart1") ? null : instName + "/" + key;
					}
				});
		assertEquals("chart2/fill", cache.expand("chart2", "fill"));
		assertEquals("chart2/fill", cache.expand("chart2", "fill"));
		assertEquals(1, calls[0]);
		// a null control is kept too
		assertNull(cache.expand("chart1", "fill"));
		assertNull(cache.expand("chart1", "fill"));
		assertEquals(2, calls[0]);
		cache.clear();
		cache.expand("chart2", "fill");
		assertEquals(3, calls[0]);
	}
}
