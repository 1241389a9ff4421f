package jet.util;

import java.io.UnsupportedEncodingException;

/** Text read with the wrong encoding, read again with the right one. */
public class Converter {
	/**
	 * @return the string whose bytes in fromEncoding are read as toEncoding; the string itself
	 *         when an encoding is missing or unknown
	 */
	public static String convertString(String s, String fromEncoding, String toEncoding) {
		if (s == null || fromEncoding == null || toEncoding == null || fromEncoding.equalsIgnoreCase(toEncoding))
			return s;
		try {
			return new String(s.getBytes(fromEncoding), toEncoding);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
