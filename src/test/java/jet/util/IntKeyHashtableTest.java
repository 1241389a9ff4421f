/*
 * Checks that IntKeyHashtable.elements returns its values ordered by ascending key (-1, 7, 30),
 * not in insertion order.
 */
package jet.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class IntKeyHashtableTest {

	@Test
	public void elementsFollowTheKeys() {
		IntKeyHashtable t = new IntKeyHashtable();
		t.put(30, "c");
		t.put(-1, "a");
		t.put(7, "b");
		Vector v = t.elements();
		assertEquals(3, v.size());
		assertEquals("a", v.get(0));
		assertEquals("b", v.get(1));
		assertEquals("c", v.get(2));
	}
}
