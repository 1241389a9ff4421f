package jet.util;

/**
 * Base-32 text of binary data (alphabet A-Z, 2-7, no padding): five bits a character, the
 * bits of the last character beyond a whole byte are dropped.
 */
public class BaseX {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/**
	 * @param text the characters as bytes, case ignored
	 * @return the decoded bytes, null if a byte is not of the alphabet
	 */
	public static byte[] decode(byte[] text) {
		if (text == null)
			return null;
		// Five bits a char, whole bytes only: 8 chars give 5 bytes, 2 chars give 1.
		byte[] out = new byte[text.length * 5 / 8];
		int buffer = 0, bits = 0, n = 0;
		for (int i = 0; i < text.length; i++) {
			// The char is taken from the low byte and upper-cased, so "a" and "A" decode alike.
			int v = ALPHABET.indexOf(Character.toUpperCase((char) (text[i] & 0xff)));
			if (v < 0)
				return null;
			// The buffer holds fewer than 8 pending bits before this shift, so it never overflows
			// an int.
			buffer = (buffer << 5) | v;
			bits += 5;
			// A full byte is ready. Its bits are the top 8 of the pending ones.
			if (bits >= 8) {
				bits -= 8;
				if (n < out.length)
					out[n++] = (byte) (buffer >> bits);
				// Only the bits not yet written stay, so the next byte starts clean.
				buffer &= (1 << bits) - 1;
			}
		}
		return out;
	}
}
