package jet.util;

/**
 * Char list of the text objects: the chars of a text that are edited in place (insert, replace
 * and remove at an index).
 */
public class CharBuf implements Cloneable {
	private char[] buf;
	private int count = 0;

	public CharBuf() {
		buf = new char[16];
	}

	public CharBuf(String s) {
		this(s.toCharArray());
	}

	public CharBuf(char[] chars) {
		// At least 16 chars of room, so short texts can grow before the first copy.
		buf = new char[Math.max(16, chars.length)];
		System.arraycopy(chars, 0, buf, 0, chars.length);
		count = chars.length;
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public char charAt(int index) {
		if (index >= count)
			throw new IndexOutOfBoundsException(index + ">=" + count);
		return buf[index];
	}

	/** inserts the char before the one at index */
	public void insert(char c, int index) {
		insert(new char[] {c}, index);
	}

	/** inserts the chars of the string before the one at index */
	public void insert(String s, int index) {
		insert(s.toCharArray(), index);
	}

	private void insert(char[] chars, int index) {
		if (index > count)
			throw new IndexOutOfBoundsException(index + ">" + count);
		if (count + chars.length > buf.length) {
			// The room doubles or fits the insert, whichever is more: 16 full chars plus 1 gives
			// 32.
			char[] newBuf = new char[Math.max(count + chars.length, 2 * buf.length)];
			System.arraycopy(buf, 0, newBuf, 0, count);
			buf = newBuf;
		}
		// The tail moves right first. Copying the new chars first would overwrite it.
		System.arraycopy(buf, index, buf, index + chars.length, count - index);
		System.arraycopy(chars, 0, buf, index, chars.length);
		count += chars.length;
	}

	public void append(char c) {
		insert(c, count);
	}

	public void append(String s) {
		insert(s, count);
	}

	public void replace(char c, int index) {
		if (index >= count)
			throw new IndexOutOfBoundsException(index + ">=" + count);
		buf[index] = c;
	}

	public void remove(int index) {
		if (index >= count)
			throw new IndexOutOfBoundsException(index + ">=" + count);
		// The chars after index move one to the left. The last slot is left stale but lies past
		// count.
		System.arraycopy(buf, index + 1, buf, index, count - index - 1);
		count--;
	}

	public char[] toCharArray() {
		char[] r = new char[count];
		System.arraycopy(buf, 0, r, 0, count);
		return r;
	}

	/** @return the low byte of each char */
	public byte[] toByteArray() {
		byte[] r = new byte[count];
		// Chars above 0xFF lose their high byte.
		for (int i = 0; i < count; i++)
			r[i] = (byte) buf[i];
		return r;
	}

	public Object clone() {
		// The copy holds its own array, so edits to one do not show in the other.
		return new CharBuf(toCharArray());
	}

	public String toString() {
		return new String(buf, 0, count);
	}
}
