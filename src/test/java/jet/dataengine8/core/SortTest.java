/*
 * Tests a Sort over one integer column. sortedValues inserts each value as a one-column Key, then
 * walks the chain of SortBlocks from getFirstBlock through next, reading count keys from each
 * block. The output order is therefore the order the blocks and their keys hold. The random test
 * checks ascending order over 20000 keys, and the descending test checks both ends of a reversed
 * rising run.
 */
package jet.dataengine8.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;

/** The sort behind value lists and on-screen filters keeps its keys in order over many blocks. */
public class SortTest {

    private static int[] sortedValues(boolean ascending, int[] input) {
        // The one-element array gives the direction of the single key column; the descending test
        // shows that false sorts high to low.
        Sort sort = new Sort(new boolean[] { ascending });
        for (int i = 0; i < input.length; i++)
            sort.insert(new Key(new DbValue[] { new DbInteger(new DbColDesc("v", java.sql.Types.INTEGER, 10, 0, 1), input[i]) }));
        int[] out = new int[input.length];
        int n = 0;
        for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next)
            for (int k = 0; k < block.count; k++)
                out[n++] = ((DbInteger) block.keys[k].values[0]).get();
        // Checks that no key was dropped; a surplus key would already have thrown on the out
        // array.
        assertEquals(input.length, n);
        return out;
    }

    @Test
    public void randomKeysComeOutInOrderAcrossBlockSplits() {
        // Seed 7 makes the input the same on every run. Values under 1000 spread over 20000 keys
        // force many duplicates, so the check is <= rather than <.
        Random r = new Random(7);
        int[] input = new int[20000];
        for (int i = 0; i < input.length; i++)
            input[i] = r.nextInt(1000);
        int[] out = sortedValues(true, input);
        for (int i = 1; i < out.length; i++)
            assertTrue(out[i - 1] <= out[i]);
    }

    @Test
    public void descendingSortOfRisingInput() {
        int[] input = new int[3000];
        for (int i = 0; i < input.length; i++)
            input[i] = i;
        int[] out = sortedValues(false, input);
        // The rising run 0 to 2999, sorted with false, comes out reversed: 2999 first and 0 last.
        assertEquals(2999, out[0]);
        assertEquals(0, out[2999]);
    }
}
