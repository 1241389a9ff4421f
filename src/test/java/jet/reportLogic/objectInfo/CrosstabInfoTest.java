/*
 * Tests crosstab info objects: the replaced mark on summary and header infos, comparison of
 * summaries, lookup of cells by AggFieldKey, and the independence of a duplicated header's
 * property table.
 */
package jet.reportLogic.objectInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class CrosstabInfoTest {

	@Test
	public void changingAnExistingSummaryMarksItReplacedButANewOneNever() {
		CTSpecialFldInfo fresh = new CTSpecialFldInfo("Sum", "Amount", "Total", 1, 0, 0, 0, true, 0);
		fresh.set_breakBy(2);
		// A new summary is not marked replaced, even after its break-by is set.
		assertFalse(fresh.isReplaced());

		CTSpecialFldInfo existing = (CTSpecialFldInfo) fresh.duplicate();
		existing.isNew = false;
		// Setting 2, the value the copy already holds, does not count as a change, so only the
		// move to 3 marks it replaced.
		existing.set_breakBy(2);
		assertFalse(existing.isReplaced());
		existing.set_breakBy(3);
		assertTrue(existing.isReplaced());
	}

	@Test
	public void summariesCompareOnTheirSpecialSettings() {
		CTSpecialFldInfo a = new CTSpecialFldInfo("Sum", "Amount", "Total", 1, 0, 0, 0, true, 0);
		CTSpecialFldInfo b = new CTSpecialFldInfo("Sum", "Amount", "Total", 1, 0, 0, 0, true, 0);
		assertEquals(0, a.compare(b));
		b.set_refer(4);
		// A changed refer makes compare give 2 instead of 0, and comparing against a plain sum
		// info gives 2 as well.
		assertEquals(2, a.compare(b));
		assertEquals(2, a.compare(new CTSumFldInfo("Sum", "Amount", "Total")));
	}

	@Test
	public void cellsAreFoundByTheirHeaderPaths() {
		Vector h = new Vector();
		h.add("Year");
		Vector v = new Vector();
		v.add("Region");
		Vector h2 = new Vector();
		h2.add("Year");
		Vector v2 = new Vector();
		v2.add("Region");
		Hashtable cells = new Hashtable();
		cells.put(new AggFieldKey(h, v), "cell");
		// Keys built from equal but distinct vectors find the same entry, while swapping the two
		// paths finds none, so the order of the key's two parts matters.
		assertEquals("cell", cells.get(new AggFieldKey(h2, v2)));
		assertEquals(null, cells.get(new AggFieldKey(v2, h2)));
	}

	@Test
	public void aDuplicatedHeaderHasItsOwnPropertyTable() {
		CTHdFldInfo header = new CTHdFldInfo("Region", false);
		header.getProperties().put("Format", "x");
		CTHdFldInfo copy = header.duplicate();
		// Removing the property from the copy and renaming the copy leave the original's table and
		// name as they were.
		copy.getProperties().remove("Format");
		copy.set_fldname("Country");
		assertEquals("x", header.getProperty("Format"));
		assertEquals("Region", header.get_fldname());
		// a new header is never marked replaced
		assertFalse(copy.isReplaced());
	}
}
