package jet.util;

/**
 * Format of text values by a pattern: each X takes the next char of the text and any other char
 * of the pattern is copied. Chars beyond the X's go at the last X, unless the pattern ends with
 * "...", which cuts them and shows "..." instead: "(XXX) XXX-XXXX" gives "(555) 123-4567" for
 * "5551234567", "XX" gives any text as it is, "XXX..." gives "abc..." for "abcdef".
 */
public class CharBinaryFormat {
	private static final String ELLIPSIS = "...";
	private String pattern;

	public CharBinaryFormat(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	/** @return the text of the value in the pattern, null for no value */
	public String format(Object value) {
		return value == null ? null : format(value.toString());
	}

	public String format(String text) {
		if (text == null)
			return null;
		boolean cut = pattern.endsWith(ELLIPSIS);
		// The "..." only marks cutting and is no part of the layout.
		String pat = cut ? pattern.substring(0, pattern.length() - ELLIPSIS.length()) : pattern;
		// This is -1 when the pattern has no X. The text is then dropped, and with "..." only the
		// ellipsis shows.
		int lastX = pat.lastIndexOf('X');
		StringBuffer sb = new StringBuffer();
		int next = 0;
		for (int i = 0; i < pat.length(); i++) {
			char c = pat.charAt(i);
			if (c != 'X') {
				sb.append(c);
			} else if (next < text.length()) {
				// Without "...", the last X takes all the rest: "XX" on "abcd" gives "a" and then
				// "bcd".
				if (i == lastX && !cut) {
					sb.append(text.substring(next));
					next = text.length();
				} else {
					sb.append(text.charAt(next++));
				}
			}
		}
		// The ellipsis shows only when chars were left over: "XXX..." on "abc" gives "abc".
		if (cut && next < text.length())
			sb.append(ELLIPSIS);
		return sb.toString();
	}
}
