/*
 * Exercises the growable buffers IntBuf and ObjBuf and the ordered map HashVector through
 * insertions, removals, replacements and splits, checking the contents after each group of edits.
 * The helper contents copies an IntBuf out through size and intAt, so a whole buffer can be
 * compared as one array.
 */
package jet.util;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;

public class BuffersTest {

    private static int[] contents(IntBuf buf) {
        int[] result = new int[buf.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = buf.intAt(i);
        return result;
    }

    @Test
    public void intBufKeepsOrderAcrossTheInsertWindow() {
        IntBuf buf = new IntBuf(new int[] {1, 2, 6, 7});
        // insert takes the value first and the index second: 3 goes to index 2 between 2 and 6,
        // then 4 goes to index 3 and 5 to index 4, giving 1 to 7 in order.
        buf.insert(3, 2);
        buf.insert(4, 3);
        buf.insert(5, 4);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, contents(buf));
        // indexOf searches from index 0 up to size, and 5 sits at index 4.
        assertEquals(4, buf.indexOf(5, 0, buf.size()));
        // The 5 at index 4 becomes 50, then the first element is dropped and 8 is appended.
        buf.replace(50, 4);
        buf.remove(0);
        buf.append(8);
        assertArrayEquals(new int[] {2, 3, 4, 50, 6, 7, 8}, contents(buf));
        // remove(start, count) takes three elements from index 1, which are 3, 4 and 50.
        buf.remove(1, 3);
        assertArrayEquals(new int[] {2, 6, 7, 8}, contents(buf));
    }

    @Test
    public void intBufGrowsPastItsWindowAndRejectsRangesPastTheEnd() {
        // The buffer starts small, so the 25 appends must grow it past its starting size.
        IntBuf buf = new IntBuf(2, 2);
        for (int i = 0; i < 25; i++)
            buf.append(i);
        // An array inserted without an index goes to the front: 25 + 2 = 27 entries, with -2 first
        // and 24 last.
        buf.insert(new int[] {-2, -1});
        assertEquals(27, buf.size());
        assertEquals(-2, buf.intAt(0));
        assertEquals(24, buf.intAt(26));
        try {
            // From index 20 only 7 entries remain, so a count of 10 runs past the end and must
            // throw.
            buf.remove(20, 10);
            fail("range past the end");
        }
        catch (IndexOutOfBoundsException e) {
        }
    }

    @Test
    public void objBufInsertsRemovesAndSplits() {
        ObjBuf buf = new ObjBuf(new Object[] {"a", "d"});
        buf.insert("b", 1);
        buf.insert("c", 2);
        buf.append("e");
        assertArrayEquals(new Object[] {"a", "b", "c", "d", "e"}, buf.toObjArray());
        assertEquals(3, buf.indexOf("d"));
        assertEquals(-1, buf.indexOf("z"));
        // split(3) keeps indexes 0 to 2 in this buffer and returns the rest as a new buffer.
        ObjBuf tail = buf.split(3);
        assertArrayEquals(new Object[] {"a", "b", "c"}, buf.toObjArray());
        assertArrayEquals(new Object[] {"d", "e"}, tail.toObjArray());
        buf.remove(0, 2);
        assertArrayEquals(new Object[] {"c"}, buf.toObjArray());
    }

    @Test
    public void hashVectorKeepsInsertionOrderOfKeys() {
        HashVector hv = new HashVector();
        hv.put("x", "1");
        hv.put("y", "2");
        // Putting x again replaces its value but keeps its place; putAt then puts z at position 0,
        // so the keys run z, x, y and objAt(1) is x's new value 3.
        hv.put("x", "3");
        hv.putAt("z", "4", 0);
        Enumeration keys = hv.keys();
        assertEquals("z", keys.nextElement());
        assertEquals("x", keys.nextElement());
        assertEquals("3", hv.objAt(1));
        // An entry added to the clone must not reach the original.
        HashVector copy = hv.clone();
        copy.put("w", "5");
        assertFalse(hv.containsKey("w"));
        assertTrue(hv.remove("y"));
        // remove reports whether the key was there, so the second call gives false.
        assertFalse(hv.remove("y"));
        assertNull(hv.get("y"));
    }
}
