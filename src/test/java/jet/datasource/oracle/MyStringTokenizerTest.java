/*
 * Checks that MyStringTokenizer keeps empty fields as nulls, splits on separators of more than one
 * character and fails when read past its last field.
 */
package jet.datasource.oracle;

import static org.junit.Assert.*;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.Test;

public class MyStringTokenizerTest {

	private Vector tokens(String text, String separator) {
		Vector v = new Vector();
		MyStringTokenizer t = new MyStringTokenizer(text, separator);
		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		return v;
	}

	@Test
	public void emptyFieldsAreKeptAsNull() {
		// A trailing separator adds a final null field, while empty text gives no fields at all.
		assertEquals("[a, null, b, null]", tokens("a||b|", "|").toString());
		assertEquals("[null, x]", tokens("::x", "::").toString());
		assertEquals(0, tokens("", "|").size());
	}

	@Test(expected = NoSuchElementException.class)
	public void readingPastTheLastFieldFails() {
		MyStringTokenizer t = new MyStringTokenizer("a", "|");
		t.nextToken();
		t.nextToken();
	}
}
