/*
 * Checks that the table keeps one entry per point and dimension pair in first-met order, and that
 * getPD adds a pair it does not hold yet.
 */
package jet.export.excel.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PDTableTest {

	@Test
	public void keepsOneSpanForEqualPointAndDimensionInFirstMetOrder() {
		PDTable t = new PDTable(4);
		t.put(100, 40);
		t.put(0, 90);
		// The repeated pair (100, 40) adds nothing, so the size stays 2.
		t.put(100, 40);
		assertEquals(2, t.size());
		assertEquals(100, t.get(0).getPoint());
		assertSame(t.get(1), t.getPD(0, 90));
		// An unseen pair looked up through getPD is added, raising the size to 3.
		t.getPD(5, 5);
		assertEquals(3, t.size());
	}
}
