package jet.textobj;

import java.io.InputStream;

import jet.util.CharBuf;

/**
 * Reads the bytes written in a buffer of hex digits, two digits a byte.
 */
public class ByteFromCharBufStream extends InputStream {
	CharBuf buf;
	int pos;

	public ByteFromCharBufStream(CharBuf buf) {
		this.buf = buf;
	}

	public int read() {
		// A trailing odd digit is never read. With 5 digits, two bytes come out and then -1.
		if (pos + 1 >= buf.size())
			return -1;
		int b = Character.digit(buf.charAt(pos), 16) << 4 | Character.digit(buf.charAt(pos + 1), 16);
		pos += 2;
		return b & 0xff;
	}

	public int available() {
		// Whole bytes left, two digits each. With 5 digits and pos 0 this is 2.
		return Math.max(0, (buf.size() - pos) / 2);
	}
}
