/*
 * Fills a SwapIntList with 40 values, reads some back in reverse order, intersects it with a
 * sorted copy of itself, then clears and closes it.
 */
package com.mirevo.dataservice.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SwapIntListTest {

    @Test
    public void blocksArchivedInTheCacheAreReadBackInAnyOrder() {
        SwapIntList list = new SwapIntList(3, 2);
        for (int i = 0; i < 40; i++)
            list.add(i * 7);
        assertEquals(40, list.size());
        for (int i = 39; i >= 0; i -= 5)
            assertEquals(i * 7, list.get(i));
        // The values i*7 are all distinct, so all 40 are common.
        IntList common = list.interSection(new Int2DimensionArrayList().merge(list).sort());
        assertEquals(40, common.size());
        list.clear();
        assertTrue(list.isEmpty());
        list.close();
    }
}
