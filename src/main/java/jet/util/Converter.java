package jet.util;

import java.io.UnsupportedEncodingException;

/** Text read with the wrong encoding, read again with the right one. */
public class Converter {
	/**
	 * @return the string whose bytes in fromEncoding are read as toEncoding; the string itself
	 *         when an encoding is missing or unknown
	 */
	public static String convertString(String s, String fromEncoding, String toEncoding) {
		// The same encoding on both sides gives the string back without a round trip.
		if (s == null || fromEncoding == null || toEncoding == null || fromEncoding.equalsIgnoreCase(toEncoding))
			return s;
		try {
			// The bytes in one encoding are read as the other, so "Ã©" from Cp1252 read as UTF-8
			// gives "é".
			return new String(s.getBytes(fromEncoding), toEncoding);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * The string converted between two encodings given by number (-1: none): a number is a code
	 * page, as "Cp" and the number names it in Java (65001 is UTF-8).
	 */
	public static String convertString(String s, int fromEncoding, int toEncoding) {
		// -1 on either side leaves the text as it is. An unknown code page does the same through a
		// null name.
		if (fromEncoding == -1 || toEncoding == -1)
			return s;
		return convertString(s, encodingName(fromEncoding), encodingName(toEncoding));
	}

	/** The Java name of a code page number, null when Java has none. */
	public static String encodingName(int codePage) {
		// 65001 gets its standard name directly rather than any of the tries below.
		if (codePage == 65001)
			return "UTF-8";
		// The names are tried in this order, and the first one Java supports wins: 1252 gives
		// "Cp1252".
		String[] names = { "Cp" + codePage, "windows-" + codePage, "x-windows-" + codePage, "IBM" + codePage };
		for (int i = 0; i < names.length; i++) {
			try {
				// A name Java rejects counts as unsupported, and the next one is tried.
				if (java.nio.charset.Charset.isSupported(names[i]))
					return names[i];
			} catch (java.nio.charset.IllegalCharsetNameException e) {
			}
		}
		return null;
	}
}
