/*
 * Checks the text helpers used on SQL: finding @ parameter references in order while skipping
 * quoted literals, stripping parentheses only when one pair wraps the whole text, quoting a string
 * for SQL, and replacing text with or without regard to case.
 */
package jet.dataengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringToolsTest {

	@Test
	public void findsReferencesInOrderOutsideLiterals() {
		// Two references, @p1 and the quoted @"my param", plus an @ inside a string literal that
		// must be skipped.
		String sql = "select * from t where a = @p1 and b = '@notref' and c = @\"my param\"";
		StringBuffer name = new StringBuffer();
		// The name goes into the buffer and the returned index is just after the @, so the buffer
		// has to be cleared before each new search.
		int i = StringTools.getReferenceIndex(sql, 0, name);
		assertEquals("p1", name.toString());
		assertEquals('@', sql.charAt(i - 1));
		name.setLength(0);
		// Starting two past p1's index skips its name; the search then passes over '@notref'
		// inside the quotes and returns the quoted name without its quotes.
		i = StringTools.getReferenceIndex(sql, i + 2, name);
		assertEquals("my param", name.toString());
		// the quoted form is replaced from the index before the reference, as callers do
		assertEquals("select * from t where a = @p1 and b = '@notref' and c = 'x'",
				StringTools.replace(sql, "@\"my param\"", "'x'", i - 1));
		name.setLength(0);
		// Searching from i + 9, past the @ of the last reference, finds nothing more: -1 comes
		// back and the buffer stays empty.
		assertEquals(-1, StringTools.getReferenceIndex(sql, i + 9, name));
		assertEquals("", name.toString());
		assertEquals("my param", StringTools.getAliasName("@\"my param\""));
	}

	@Test
	public void removesOnlyParenthesesThatEncloseTheWholeText() {
		// The outer pair wraps all the text and is removed; in the next case the first ( closes
		// right after a, so nothing is removed.
		assertEquals("(a) or (b)", StringTools.removeBeginAndEndParentheses("((a) or (b))"));
		assertEquals("(a) or (b)", StringTools.removeBeginAndEndParentheses("(a) or (b)"));
		// A ) inside a quoted literal does not count as closing the outer pair.
		assertEquals("a = ')'", StringTools.removeBeginAndEndParentheses("(a = ')')"));
	}

	@Test
	public void quotesAndReplacesText() {
		// The inner quote is doubled and the whole text is wrapped in quotes.
		assertEquals("'it''s'", StringTools.getSQLString("it's"));
		// Both a and A are replaced, and Y is left as it is.
		assertEquals("x Y x", StringTools.replaceAllIngnoreCase("a Y A", "a", "x"));
		// The search starts at index 1, so AB becomes ab and the leading ab is untouched.
		assertEquals("ab-ab", StringTools.replace("ab-AB", "AB", "ab", 1));
		assertTrue(StringTools.nullOrAllSpaces(" \t"));
		assertFalse(StringTools.isEmptyStringWithTrim(" a "));
		assertEquals("abc", StringTools.removeChar4BeginAndEnd("'abc'", '\''));
		// A lone quote is both the first and the last character, and it is left as it is.
		assertEquals("'", StringTools.removeChar4BeginAndEnd("'", '\''));
	}
}
