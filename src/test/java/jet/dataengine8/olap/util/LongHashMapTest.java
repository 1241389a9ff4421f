/*
 * Tests a hash map with primitive long keys and long values through growth, removal, overwrite and
 * clear.
 */
package jet.dataengine8.olap.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class LongHashMapTest {

    @Test
    public void storesLongKeysThroughGrowth() {
        LongHashMap map = new LongHashMap(4);
        for (long k = 0; k < 1000; k++)
            map.put(k * 4294967296L + k, k * 2);
        assertEquals(1000, map.size());
        assertEquals(1998, map.get(999 * 4294967296L + 999));
        long[] keys = map.keys();
        Arrays.sort(keys);
        assertEquals(0, keys[0]);
        assertTrue(map.remove(4294967297L));
        assertFalse(map.remove(4294967297L));
        assertFalse(map.contains(4294967297L));
        assertEquals(0, map.get(4294967297L));
    }

    @Test
    public void putOverwritesTheValueOfAKey() {
        LongHashMap map = new LongHashMap();
        map.put(-7, 1);
        map.put(-7, 2);
        assertEquals(2, map.get(-7));
        assertEquals(1, map.size());
        map.clear();
        assertTrue(map.isEmpty());
        assertFalse(map.contains(-7));
    }
}
