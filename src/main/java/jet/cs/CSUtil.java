package jet.cs;

/** Helpers of the client of the report server. */
public class CSUtil {
	/** the formats of chart images in HTML results, by their number */
	public static final String[] CHART_FORMAT_TYPE = {"GIF", "JPEG", "PNG"};

	/** @return the file name, with ".ext" added when it does not end with it (case ignored) */
	public static String checkExt(String fileName, String ext) {
		// The name is returned trimmed. An empty name stays empty, with no extension added.
		if (fileName == null)
			return null;
		String name = fileName.trim();
		// ext must not be null. For example "a.PDF" with "pdf" is kept as it is, and "a" becomes
		// "a.pdf".
		if (name.length() == 0 || name.toLowerCase().endsWith("." + ext.toLowerCase()))
			return name;
		return name + "." + ext;
	}

	/**
	 * @return the text of a server message with its escapes turned back into chars: \n, \r, \t,
	 *         \\ and \\uXXXX
	 */
	public static String convertEscapes(String s) {
		// s must not be null.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash at the end of the text is kept as it is.
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (i + 4 < s.length()) {
					try {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
						// not an escape
					}
				}
				// Text that is not a valid escape keeps the backslash and the u, and the
				// characters after them are copied as they come.
				sb.append('\\').append(n);
				break;
			default:
				// Any other escaped character, a backslash among them, loses its backslash: "\q"
				// gives "q".
				sb.append(n);
			}
		}
		return sb.toString();
	}
}
