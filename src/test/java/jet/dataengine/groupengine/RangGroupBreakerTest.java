/*
 * Checks the range breaker, which names a value's group after the first range it matches and
 * otherwise falls back to the others name or to no group at all. The fixture has a between range
 * for 1 to 10 and a one-of range for 15 and 20. The tests also show that the range breaker breaks
 * only when the range changes, while the plain breaker breaks on any change of value, and that
 * operator and order names convert both ways.
 */
package jet.dataengine.groupengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jet.connect.DbChar;
import jet.connect.DbInteger;
import jet.connect.DbValue;

import org.junit.Test;

public class RangGroupBreakerTest {
	private static DbInteger number(int v) {
		return new DbInteger(DbValue.INTEGER_DESC, v);
	}

	/**
	 * The names pair with the operators and value lists in order; the extra third name takes
	 * values that match no range, and an empty third name means there is no others group.
	 */
	private static RangGroupBreaker breaker(String others) {
		RangGroupBreaker b = new RangGroupBreaker(null);
		// Operators are looked up by their shown names, and the lookup accepts "IS ONE OF" written
		// in capitals.
		b.setProperties(new int[] { RangGroupBreaker.getOperatorByName("is between"),
				RangGroupBreaker.getOperatorByName("IS ONE OF") },
				new String[] { "small", "picked", others },
				new String[][] { { "1", "10" }, { "15", "20" } });
		return b;
	}

	@Test
	public void aValueGoesToTheFirstRangeItMeetsOrToTheOthers() {
		RangGroupBreaker b = breaker("Others");
		// between takes both ends
		assertEquals("small", b.getGroupName(number(1)));
		assertEquals("small", b.getGroupName(number(10)));
		// numbers compare as numbers, not as text ("15" < "9" as text)
		assertEquals("picked", b.getGroupName(number(15)));
		assertEquals("Others", b.getGroupName(number(11)));
		// 11 falls between the two ranges, so its index is the OTHERS constant rather than a range
		// index.
		assertEquals(RangGroupBreaker.OTHERS, b.getGroupIndex(number(11)));
		// a null value meets no range
		assertEquals("Others", b.getGroupName(new DbInteger(DbValue.INTEGER_DESC)));
	}

	@Test
	public void withoutAnOthersGroupUnmatchedValuesAreLeftOut() {
		// An empty others name turns the fallback off, so 12, which matches no range, gets a null
		// name and the NONE index.
		RangGroupBreaker b = breaker("");
		assertNull(b.getGroupName(number(12)));
		assertEquals(RangGroupBreaker.NONE, b.getGroupIndex(number(12)));
	}

	@Test
	public void groupsBreakWhenTheRangeChangesNotTheValue() {
		RangGroupBreaker b = breaker("Others");
		// 2 and 9 both fall in small, so there is no break even though the values differ; 9 and 15
		// move from small to picked.
		assertFalse(b.isBreak(number(2), number(9)));
		assertTrue(b.isBreak(number(9), number(15)));
		// A null previous value counts as a break.
		assertTrue(b.isBreak(null, number(2)));
		NormalGroupBreaker n = new NormalGroupBreaker(null);
		// The plain breaker breaks on 2 against 9 but not on two equal texts.
		assertTrue(n.isBreak(number(2), number(9)));
		assertFalse(n.isBreak(new DbChar("a"), new DbChar("a")));
	}

	@Test
	public void operatorNamesAndOrderNamesRoundTrip() {
		// Operator codes run from 0 up to NOT_ONE_OF, and each code's presentation name must map
		// back to the same code.
		for (int op = 0; op <= RangGroupBreaker.NOT_ONE_OF; op++)
			assertEquals(op, RangGroupBreaker.getOperatorByName(RangGroupBreaker.getPresentationName(op)));
		// An unknown name gives -1 and the unknown code 42 gives a null name.
		assertEquals(-1, RangGroupBreaker.getOperatorByName("is near"));
		assertNull(RangGroupBreaker.getPresentationName(42));
		// Order names convert through either class: lower-case "descending" is accepted, and
		// ORIGINAL is written in capitals.
		assertEquals(GroupConstant.DESCENDING, GroupModel.getOrderForString("descending"));
		assertEquals("ORIGINAL", GroupConstant.getStringForOrder(GroupConstant.ORIGINAL));
		// an unknown order is ascending either way
		assertEquals(GroupConstant.ASCENDING, GroupConstant.getOrderForString("sideways"));
		assertEquals("ASCENDING", GroupConstant.getStringForOrder(-1));
	}
}
