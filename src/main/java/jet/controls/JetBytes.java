package jet.controls;

/** A block of bytes; its text form is the bytes as ISO-8859-1 characters. */
public class JetBytes extends JetProperty implements BytedProperty {
	public JetBytes() {
	}

	public JetBytes(JetObject owner, String name) {
		super(owner, name);
	}

	public byte[] get() {
		return (byte[]) value;
	}

	public void set(byte[] b) {
		value = b;
	}

	public void set(String s) {
		try {
			// ISO-8859-1 maps each byte 0..255 to one char and back, so set(toString()) restores
			// the same bytes.
			value = s == null ? null : s.getBytes("ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			value = s.getBytes();
		}
	}

	/** The bytes, none when unset: a report file stores every byted property as an array. */
	public byte[] toByteArray() {
		// The stored array itself, not a copy.
		return value == null ? new byte[0] : (byte[]) value;
	}

	public void setByteArray(byte[] b) {
		value = b;
	}

	public String toString() {
		if (value == null)
			return "";
		try {
			return new String((byte[]) value, "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String((byte[]) value);
		}
	}
}
