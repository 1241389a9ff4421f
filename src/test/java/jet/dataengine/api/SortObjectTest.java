package jet.dataengine.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import jet.connect.DbChar;
import jet.connect.DbInteger;
import jet.connect.DbValue;

import org.junit.Test;

public class SortObjectTest {
	private static SortObject row(String a, Integer b, int pos) {
		// A missing b gives a DbInteger without a value, which sorts below every number.
		DbInteger n = b == null ? new DbInteger(DbValue.INTEGER_DESC) : new DbInteger(DbValue.INTEGER_DESC, b.intValue());
		// Direction 1 ascends the first column and -1 descends the second; pos keeps the input
		// order.
		return new SortObject(new DbValue[] { new DbChar(a), n }, new int[] { 1, -1 }, pos);
	}

	@Test
	public void sortsByEachColumnInItsOwnDirectionKeepingTiesInOrder() {
		SortObject[] rows = { row("b", new Integer(1), 1), row("a", new Integer(1), 2), row("a", null, 3),
				row("a", new Integer(5), 4), row("b", new Integer(1), 5) };
		// Arrays.sort on objects is stable, so rows 1 and 5, equal in both columns, keep their
		// order.
		Arrays.sort(rows);
		int[] positions = new int[rows.length];
		for (int i = 0; i < rows.length; i++)
			positions[i] = rows[i].getPos();
		// "a" first; within it the second column descends, so the null (lowest) comes last; the two
		// equal "b" rows keep their order
		assertEquals("[4, 2, 3, 1, 5]", Arrays.toString(positions));
	}
}
