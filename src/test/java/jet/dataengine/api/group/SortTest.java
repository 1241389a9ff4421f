/*
 * Tests Sort, which keeps inserted keys in a chain of blocks read from getFirstBlock through next,
 * each block holding size keys. Keys have one integer column, and the boolean array gives one
 * direction flag per column. Each test reads the blocks back in chain order and compares the
 * result with Arrays.sort of the same input.
 */
package jet.dataengine.api.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import jet.connect.DbInteger;
import jet.connect.DbValue;

import org.junit.Test;

public class SortTest {
	/**
	 * Wraps each int in a one-value key, then walks the blocks and reads back each key's first
	 * value; the count check shows no key was lost or read twice.
	 */
	private static int[] sortAndRead(Sort sort, int[] values) {
		for (int i = 0; i < values.length; i++)
			sort.insert(new Key(new DbValue[] { new DbInteger(null, values[i]) }));
		int[] read = new int[values.length];
		int n = 0;
		for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
			for (int i = 0; i < block.size; i++)
				read[n++] = ((Integer) block.keys[i].values[0].getObject()).intValue();
		}
		assertEquals(values.length, n);
		return read;
	}

	/** Enough keys for the tree to split blocks on every side and grow several levels. */
	@Test
	public void blocksReadInKeyOrderAfterManySplits() {
		// A fixed seed makes each run use the same values.
		Random random = new Random(7);
		int[] values = new int[30000];
		for (int i = 0; i < values.length; i++)
			values[i] = random.nextInt(1000000);
		Sort sort = new Sort(new boolean[] { true });
		int[] read = sortAndRead(sort, values);
		Arrays.sort(values);
		assertTrue(Arrays.equals(values, read));
		// The count field must be above 32 after these 30000 inserts.
		assertTrue(sort.count > 32);
	}

	@Test
	public void duplicatesAndDescendingInputAreKept() {
		int[] values = new int[12000];
		for (int i = 0; i < values.length; i++)
			values[i] = (values.length - i) % 5;
		int[] read = sortAndRead(new Sort(new boolean[] { true }), values);
		Arrays.sort(values);
		assertTrue(Arrays.equals(values, read));
	}

	@Test
	public void descendingFlagReversesTheOrder() {
		// A false flag sorts descending: 3, 1, 2 reads back as 3, 2, 1.
		int[] read = sortAndRead(new Sort(new boolean[] { false }), new int[] { 3, 1, 2 });
		assertTrue(Arrays.equals(new int[] { 3, 2, 1 }, read));
	}

	@Test
	public void anEmptySortHasNoRoot() {
		// With no key inserted, getRoot is null.
		assertNull(new Sort(new boolean[] { true }).getRoot());
	}
}
