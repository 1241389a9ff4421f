/*
 * Checks text masks, mask validation, and how SQLTraveler finds table names in SQL.
 * CharBinaryFormat fills the X places of a mask with the value's characters. SQLTraveler.find
 * returns the position of each table name, with any opening quote as its leader.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class TextRulesTest {
	@Test
	public void charFormatFillsTheMaskAndCutsOnlyWithAnEllipsis() {
		// The ten digits fill the ten X places, and the other mask characters are copied.
		assertEquals("(555) 123-4567", new CharBinaryFormat("(XXX) XXX-XXXX").format("5551234567"));
		// A value longer than a mask without trailing dots is kept whole.
		assertEquals("it's all here", new CharBinaryFormat("XX").format("it's all here"));
		// With trailing dots, the text is cut to the nine X places and the dots are added.
		assertEquals("abcdefghi...", new CharBinaryFormat("XXXXXXXXX...").format("abcdefghijkl"));
		assertEquals("short", new CharBinaryFormat("XXXXXXXXX...").format("short"));
		assertEquals(null, new CharBinaryFormat("XX").format((Object) null));
	}

	@Test
	public void stringFormatChecksEachPlaceOfTheMask() {
		assertTrue(StringFormatCheck.checkString(null, "anything"));
		assertTrue(StringFormatCheck.checkString("AA-###", "ab-123"));
		// x is not a digit at a # place, and in the next case a seventh character overruns the
		// six-place mask.
		assertFalse(StringFormatCheck.checkString("AA-###", "ab-12x"));
		assertFalse(StringFormatCheck.checkString("AA-###", "ab-1234"));
	}

	@Test
	public void tableNamesAreFoundLastFirstAndQuotedOnesKeepTheirQuote() {
		// The expected list holds Q4, Q3, "Q 2" and Q1 in reverse order of appearance; Q5, inside
		// a string literal, is not among them.
		String sql = "SELECT a FROM Q1 x, \"Q 2\" JOIN s.T ON 1=1 JOIN Q3 WHERE b IN (SELECT c FROM Q4) AND d = 'FROM Q5'";
		Vector v = SQLTraveler.find(sql);
		String[] names = new String[v.size()];
		for (int i = 0; i < names.length; i++) {
			SQLTraveler.Position p = (SQLTraveler.Position) v.elementAt(i);
			names[i] = sql.substring(p.start, p.end) + "|" + p.leader;
		}
		// Each entry is name|leader; only the quoted name has a leader, the double quote.
		assertEquals("[Q4|, Q3|, Q 2|\", Q1|]", java.util.Arrays.asList(names).toString());
	}

	@Test
	public void tablesAfterASubQueryInTheFromListAreFound() {
		String sql = "SELECT * FROM Q1, (SELECT a FROM Q2) s, Q3";
		Vector v = SQLTraveler.find(sql);
		// Q2 inside the sub-query and Q3 after it both count, and the first position is the last
		// table, Q3.
		assertEquals(3, v.size());
		SQLTraveler.Position p = (SQLTraveler.Position) v.elementAt(0);
		assertEquals("Q3", sql.substring(p.start, p.end));
	}
}
