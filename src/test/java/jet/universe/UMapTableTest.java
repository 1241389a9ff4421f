/*
 * Checks that UMapTable enumerates keys and elements in the order they were first put, and that it
 * drops removed entries.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Enumeration;

import org.junit.Test;

public class UMapTableTest {

    /** Keys and elements come in the order they were put; replacing keeps the place. */
    @Test
    public void enumeratesInTheOrderPut() {
        UMapTable t = new UMapTable();
        t.put("b", "B");
        t.put("a", "A");
        t.put("c", "C");
        // Putting b again replaces its element but leaves b ahead of c, although this put comes
        // last.
        t.put("b", "B2");
        // After a is removed, the order is b, c, and the size falls from three to two.
        t.remove("a");
        Enumeration keys = t.keys();
        assertEquals("b", keys.nextElement());
        assertEquals("c", keys.nextElement());
        assertFalse(keys.hasMoreElements());
        Enumeration values = t.elements();
        assertEquals("B2", values.nextElement());
        assertEquals("C", values.nextElement());
        assertFalse(values.hasMoreElements());
        assertEquals(2, t.size());
    }
}
