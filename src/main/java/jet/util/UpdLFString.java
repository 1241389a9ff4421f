package jet.util;

/**
 * Turns the escapes a user types for special characters ("\n", "\r", "\t", "\\") into those
 * characters, as in a value delimiter.
 */
public class UpdLFString {
	public static String getUpdString(String s) {
		if (s == null || s.indexOf('\\') < 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Other escapes and a trailing backslash stay as typed. A typed "\\n" becomes a
			// backslash followed by n, not a line break.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(i + 1);
				if (n == 'n' || n == 'r' || n == 't' || n == '\\') {
					sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : '\\');
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
