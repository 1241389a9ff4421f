package jet.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64 text of strings; the characters of a string are taken as ISO 8859-1 bytes.
 */
public class Base64 {
	/**
	 * @return the Base64 text of the string, as bytes
	 */
	public static byte[] encode(String data) throws UnsupportedEncodingException {
		// A char above U+00FF has no ISO 8859-1 byte and is encoded as '?'.
		return java.util.Base64.getEncoder().encode(data.getBytes("8859_1"));
	}

	/**
	 * @return the bytes that the Base64 text stands for
	 * @throws IOException if the text is not Base64
	 */
	public static byte[] decode(String data) throws IOException {
		try {
			// The MIME decoder skips line breaks and other chars outside the alphabet, so wrapped
			// text decodes.
			return java.util.Base64.getMimeDecoder().decode(data.getBytes("8859_1"));
		} catch (IllegalArgumentException e) {
			// Callers then deal with a single exception type for bad input.
			throw new IOException("Not Base64 data: " + e.getMessage());
		}
	}
}
