/*
 * Tests an int list that keeps a few fixed-size sections in memory and moves the rest to the data
 * cache, reading them back when needed. Reads, indexOf and getIntArray must return what was added
 * even after sections were moved out. clear must drop the old values, and reading past size must
 * fail.
 */
package jet.dataengine8.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SwapIntListTest {

    @Test
    public void valuesSwappedOutAreReadBack() {
        // 4 values a section and 2 sections in memory: most sections live only in the data cache
        SwapIntList list = new SwapIntList(4, 2);
        // Even i gives -i*1000 and odd i gives i, so index 48 holds -48000, index 2 holds -2000
        // and index 13 holds 13. The 50 values fill 13 sections of 4, the last holding 2, while
        // only 2 sections fit in memory.
        for (int i = 0; i < 50; i++)
            list.add(i % 2 == 0 ? -i * 1000 : i);
        assertEquals(50, list.size());
        assertEquals(0, list.get(0));
        assertEquals(-48000, list.get(48));
        assertEquals(13, list.get(13));
        assertEquals(-2000, list.get(2));
        // 13 is first found at index 13, because every even index holds zero or a negative value.
        assertEquals(13, list.indexOf(13));
        assertArrayEquals(new int[] { 0, 1, -2000, 3 }, java.util.Arrays.copyOf(list.getIntArray(), 4));
        list.close();
    }

    @Test
    public void aClearedListReadsTheValuesAddedAfter() {
        // Ten values span three sections. After clear, the next ten must start again at index 0,
        // with no old value showing through.
        SwapIntList list = new SwapIntList(4, 2);
        for (int i = 0; i < 10; i++)
            list.add(i);
        list.clear();
        for (int i = 0; i < 10; i++)
            list.add(100 + i);
        assertEquals(100, list.get(0));
        assertEquals(105, list.get(5));
        assertEquals(109, list.get(9));
        list.close();
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void readingPastTheEndFails() {
        // With a single value in the list, index 1 is already past the end.
        SwapIntList list = new SwapIntList(4, 2);
        list.add(1);
        list.get(1);
    }
}
