package jet.util;

import java.util.Collection;

/**
 * String helpers of the query code. A reference in a query text is "@name" or "@\"name\"".
 */
public class StringTools {
	/** @return whether the string is null or only white space */
	public static boolean allSpaces(String s) {
		// allSpaces, nullOrAllSpaces and isEmptyStringWithTrim make the same test.
		return s == null || s.trim().length() == 0;
	}

	public static boolean nullOrAllSpaces(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmptyStringWithTrim(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmptyStringArray(String[] a) {
		return a == null || a.length == 0;
	}

	public static boolean contains(String s, String[] names) {
		// A null entry matches a null s.
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (names[i] == null ? s == null : names[i].equals(s))
					return true;
		return false;
	}

	public static boolean contains(String s, Collection names) {
		return names != null && names.contains(s);
	}

	/**
	 * Compares two strings, a null string being equal to an empty one.
	 * @param ignoreCase compare without case
	 * @param trim compare without the white space around
	 */
	public static boolean equals(String a, String b, boolean ignoreCase, boolean trim) {
		// Since null counts as "", equals(null, "  ", false, true) is true.
		if (a == null)
			a = "";
		if (b == null)
			b = "";
		if (trim) {
			a = a.trim();
			b = b.trim();
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/** @return the index of the string in the array, case ignored; -1 if it is not there */
	public static int indexOfStringArrayIngoreCase(String[] a, String s) {
		if (a != null && s != null)
			for (int i = 0; i < a.length; i++)
				if (s.equalsIgnoreCase(a[i]))
					return i;
		return -1;
	}

	public static int indexOf4IngnoreCase(String s, String part, int from) {
		if (s == null || part == null)
			return -1;
		// The index is into s. A negative from searches from the start.
		return s.toUpperCase().indexOf(part.toUpperCase(), from);
	}

	/** @return the name of a reference without its "@" and quotes */
	public static String getAliasName(String reference) {
		// "@Region" gives "Region" and "@\"Sales Total\"" gives "Sales Total". A name without "@"
		// is kept as it is.
		String s = reference.trim();
		if (s.startsWith("@"))
			s = s.substring(1);
		if (isStartAndEndWithSpecialChar(s, '"'))
			s = s.substring(1, s.length() - 1);
		return s;
	}

	/**
	 * Finds the next reference at or after from and puts its name (quotes removed) into name.
	 * @return the index just after the "@" of the reference, -1 when there is none (name is
	 *         then left empty)
	 */
	public static int getReferenceIndex(String text, int from, StringBuffer name) {
		name.setLength(0);
		if (text == null)
			return -1;
		// A negative from is taken as 0.
		int at = text.indexOf('@', Math.max(from, 0));
		while (at >= 0) {
			int i = at + 1;
			// In a quoted reference the returned index is that of the opening quote, and the name
			// is what stands between the quotes.
			if (i < text.length() && text.charAt(i) == '"') {
				int end = text.indexOf('"', i + 1);
				// A quote without a closing quote is no reference; the search goes on at the next
				// "@".
				if (end > i) {
					name.append(text.substring(i + 1, end));
					return i;
				}
			} else {
				int j = i;
				while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
						|| text.charAt(j) == '.' || text.charAt(j) == '$'))
					j++;
				// A lone "@", or one followed by a char not allowed in a name, is passed over:
				// "a@@b" gives name "b" and returns 3.
				if (j > i) {
					name.append(text.substring(i, j));
					return i;
				}
			}
			at = text.indexOf('@', i);
		}
		return -1;
	}

	/** @return the value as an SQL string literal */
	public static String getSQLString(String value) {
		// Null becomes the keyword NULL, without quotes.
		if (value == null)
			return "NULL";
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Quotes inside the value are doubled, so O'Brien becomes 'O''Brien'.
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.append('\'').toString();
	}

	public static boolean isStartAndEndWithSpecialChar(String s, char c) {
		// At least two chars are needed, so a lone quote is not taken as both ends.
		return s != null && s.length() >= 2 && s.charAt(0) == c && s.charAt(s.length() - 1) == c;
	}

	/** removes the character at both ends when it is there */
	public static String removeChar4BeginAndEnd(String s, char c) {
		return isStartAndEndWithSpecialChar(s, c) ? s.substring(1, s.length() - 1) : s;
	}

	/** removes parentheses around the whole text, as long as they enclose all of it */
	public static String removeBeginAndEndParentheses(String s) {
		if (s == null)
			return null;
		String t = s.trim();
		// Nested pairs are stripped one at a time: "((a))" gives "a". "(a)+(b)" stays as it is
		// because its first paren closes before the end.
		while (t.length() >= 2 && t.charAt(0) == '(' && t.charAt(t.length() - 1) == ')') {
			int depth = 0;
			boolean whole = true;
			// The scan stops before the last char. Depth 0 any earlier means the first paren
			// closes before the end, so the pair does not enclose the whole text.
			for (int i = 0; i < t.length() - 1; i++) {
				char c = t.charAt(i);
				if (c == '(')
					depth++;
				else if (c == ')')
					depth--;
				if (depth == 0) {
					whole = false;
					break;
				}
			}
			if (!whole)
				break;
			t = t.substring(1, t.length() - 1).trim();
		}
		return t;
	}

	/** replaces the first occurrence of from at or after start */
	public static String replace(String text, String from, String to, int start) {
		if (text == null || from == null || from.length() == 0)
			return text;
		int i = text.indexOf(from, Math.max(start, 0));
		if (i < 0)
			return text;
		return text.substring(0, i) + to + text.substring(i + from.length());
	}

	/** replaces the first occurrence of from at or after start, case ignored */
	public static String replaceIngnoreCase(String text, String from, String to, int start) {
		int i = indexOf4IngnoreCase(text, from, Math.max(start, 0));
		// A null from finds nothing in indexOf4IngnoreCase. An empty from would match at once, so
		// the text is returned unchanged.
		if (i < 0 || from.length() == 0)
			return text;
		return text.substring(0, i) + to + text.substring(i + from.length());
	}

	/** replaces every occurrence of from, case ignored */
	public static String replaceAllIngnoreCase(String text, String from, String to) {
		if (text == null || from == null || from.length() == 0)
			return text;
		StringBuffer sb = new StringBuffer();
		int start = 0, i;
		// replaceAllIngnoreCase("Abcabc", "ABC", "x") gives "xx".
		while ((i = indexOf4IngnoreCase(text, from, start)) >= 0) {
			sb.append(text, start, i).append(to);
			// The search goes on after the replaced text, so a to that contains from never loops.
			start = i + from.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/** removes all white space */
	public static String trimBlankSpace(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
			if (!Character.isWhitespace(s.charAt(i)))
				sb.append(s.charAt(i));
		return sb.toString();
	}
}
