package jet.dataengine.util;

/**
 * String helpers of the data engine: blank tests, case-insensitive search and replace, quoting of
 * SQL literals, and the scan for @name references in query text.
 */
public class StringTools {
	private StringTools() {
	}

	/** True when the text is null or holds only white space. */
	public static boolean allSpaces(String s) {
		// trim drops every character up to the space character, control characters included.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Same as allSpaces.
	 */
	public static boolean nullOrAllSpaces(String s) {
		return allSpaces(s);
	}

	/**
	 * Same as allSpaces.
	 */
	public static boolean isEmptyStringWithTrim(String s) {
		return allSpaces(s);
	}

	/** True when the array is null or has no element. */
	public static boolean isEmptyStringArray(String[] array) {
		return array == null || array.length == 0;
	}

	/** True when the array holds the text (exactly). */
	public static boolean contains(String s, String[] array) {
		if (array == null)
			return false;
		for (int i = 0; i < array.length; i++) {
			// A null text matches only a null element.
			if (s == null ? array[i] == null : s.equals(array[i]))
				return true;
		}
		return false;
	}

	/** Index of the text in the array ignoring case, -1 when it is not there. */
	public static int indexOfStringArrayIngoreCase(String[] array, String s) {
		// A null text is never found, even when the array holds nulls.
		if (array == null || s == null)
			return -1;
		for (int i = 0; i < array.length; i++) {
			if (s.equalsIgnoreCase(array[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Compares two texts, ignoring case when ignoreCase is set and leading and trailing spaces
	 * when trim is set. Two nulls are equal.
	 */
	public static boolean equals(String s1, String s2, boolean ignoreCase, boolean trim) {
		// Null equals only null; trimming and case apply to non-null texts only.
		if (s1 == null || s2 == null)
			return s1 == s2;
		if (trim) {
			s1 = s1.trim();
			s2 = s2.trim();
		}
		return ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
	}

	public static String trimBlankSpace(String s) {
		return s == null ? null : s.trim();
	}

	/** True when the text starts and ends with c (and is at least two characters long). */
	public static boolean isStartAndEndWithSpecialChar(String s, char c) {
		return s != null && s.length() >= 2 && s.charAt(0) == c && s.charAt(s.length() - 1) == c;
	}

	/** Removes c from both ends when the text starts and ends with it. */
	public static String removeChar4BeginAndEnd(String s, char c) {
		if (isStartAndEndWithSpecialChar(s, c))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/**
	 * Removes outer parentheses that enclose the whole text, as often as they do: "((a) or (b))"
	 * gives "(a) or (b)", while "(a) or (b)" stays.
	 */
	public static String removeBeginAndEndParentheses(String s) {
		if (s == null)
			return null;
		String result = s.trim();
		// The outer pair is removed only when the first parenthesis closes at the very end; in
		// "(a) or (b)" it closes at index 2, so the text stays.
		while (result.length() >= 2 && result.charAt(0) == '(' && closingParenthesis(result, 0) == result.length() - 1)
			result = result.substring(1, result.length() - 1).trim();
		return result;
	}

	// index of the parenthesis that closes the one at open, skipping quoted text; -1 if none
	private static int closingParenthesis(String s, int open) {
		int depth = 0;
		char quote = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			// Inside quotes, parentheses are ignored; a quote ends at the next quote of the same
			// kind.
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0)
					return i;
			}
		}
		// Unbalanced text gives -1, so the caller stops peeling.
		return -1;
	}

	public static int indexOf4IngnoreCase(String s, String sub) {
		return indexOf4IngnoreCase(s, sub, 0);
	}

	public static int indexOf4IngnoreCase(String s, String sub, int from) {
		if (s == null || sub == null)
			return -1;
		// A negative from searches from the start, as String.indexOf does.
		return s.toLowerCase().indexOf(sub.toLowerCase(), from);
	}

	/** Replaces the first occurrence of oldStr at or after from. */
	public static String replace(String s, String oldStr, String newStr, int from) {
		if (s == null || oldStr == null || oldStr.length() == 0)
			return s;
		// A negative from is taken as 0.
		int index = s.indexOf(oldStr, Math.max(from, 0));
		if (index < 0)
			return s;
		return s.substring(0, index) + newStr + s.substring(index + oldStr.length());
	}

	/** Replaces the first occurrence of oldStr at or after from, ignoring case. */
	public static String replaceIngnoreCase(String s, String oldStr, String newStr, int from) {
		if (s == null || oldStr == null || oldStr.length() == 0)
			return s;
		int index = indexOf4IngnoreCase(s, oldStr, Math.max(from, 0));
		if (index < 0)
			return s;
		return s.substring(0, index) + newStr + s.substring(index + oldStr.length());
	}

	/** Replaces every occurrence of oldStr, ignoring case. */
	public static String replaceAllIngnoreCase(String s, String oldStr, String newStr) {
		if (s == null || oldStr == null || oldStr.length() == 0)
			return s;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int index;
		// The search resumes after the inserted text, so a newStr that holds oldStr is not
		// replaced again: "aXbx" with x to "-" gives "a-b-".
		while ((index = indexOf4IngnoreCase(s, oldStr, start)) >= 0) {
			sb.append(s.substring(start, index)).append(newStr);
			start = index + oldStr.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/** The text as an SQL string literal: in single quotes, inner quotes doubled. */
	public static String getSQLString(String value) {
		if (value == null)
			return "null";
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each quote is doubled: it's gives 'it''s'.
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.append('\'').toString();
	}

	/**
	 * Finds the next @name reference at or after from, outside string literals. The name goes
	 * into buffer (without the @ and without the double quotes of the @"name" form) and the result
	 * is the index just after the @. With no more references buffer stays empty and the result is
	 * -1.
	 */
	public static int getReferenceIndex(String s, int from, StringBuffer buffer) {
		if (s == null)
			return -1;
		boolean inLiteral = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				// Quotes toggle the literal state from the start of the text, even before from, so
				// a literal opened earlier still hides its references.
				inLiteral = !inLiteral;
				continue;
			}
			if (inLiteral || c != '@' || i < from)
				continue;
			int start = i + 1;
			if (start < s.length() && s.charAt(start) == '"') {
				int end = s.indexOf('"', start + 1);
				// An unclosed @" ends the scan with -1.
				if (end < 0)
					return -1;
				buffer.append(s.substring(start + 1, end));
				// This is the index of the opening quote, just after the @.
				return start;
			}
			int end = start;
			// Letters, digits, _, $ and . make up a name, so @a.b_c gives a.b_c.
			while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_'
					|| s.charAt(end) == '$' || s.charAt(end) == '.'))
				end++;
			// A bare @ with no name after it is passed over.
			if (end > start) {
				buffer.append(s.substring(start, end));
				return start;
			}
		}
		return -1;
	}

	/** The bare name of a reference: without a leading @ and without surrounding double quotes. */
	public static String getAliasName(String referenceName) {
		if (referenceName == null)
			return null;
		String name = referenceName.trim();
		if (name.startsWith("@"))
			name = name.substring(1);
		// Trimmed before the @ is removed: " @"x" " gives x.
		return removeChar4BeginAndEnd(name, '"');
	}
}
