package util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * A growable byte buffer read and written at a movable pointer, in the byte order of
 * java.io.DataOutput. Records are built in it and then copied out with write(n, target), which
 * copies the first n bytes. Strings are written as an int byte count and UTF-8 bytes (-1 for
 * null).
 */
public class RandomAccessStream {
	/**
	 * Only the first count bytes hold data; any bytes beyond that are unused space.
	 */
	private byte[] buf;
	private int pointer = 0;
	/** the number of bytes written so far (the highest position reached) */
	private int count = 0;

	private static Hashtable tempFiles = new Hashtable();

	public RandomAccessStream() {
		this(1024);
	}

	public RandomAccessStream(int capacity) {
		// A capacity of zero or less gives 16, so doubling in ensure never starts from zero.
		buf = new byte[capacity > 0 ? capacity : 16];
	}

	private void ensure(int n) {
		if (n > buf.length) {
			// Doubles, or takes n when that is larger: a 1024-byte buffer needing 3000 grows to
			// 3000.
			byte[] b = new byte[Math.max(n, buf.length * 2)];
			// Only the first count bytes are copied; bytes past count are not carried over.
			System.arraycopy(buf, 0, b, 0, count);
			buf = b;
		}
	}

	private void advance(int n) {
		pointer += n;
		if (pointer > count)
			count = pointer;
	}

	public int getPointer() {
		return pointer;
	}

	public void seek(long pos) {
		if (pos < 0)
			throw new IllegalArgumentException("negative position " + pos);
		// Seeking past the end extends count, and the gap holds zeros or bytes left from before
		// setLength shrank the stream.
		ensure((int) pos);
		pointer = (int) pos;
		if (pointer > count)
			count = pointer;
	}

	public int length() {
		return count;
	}

	public void setLength(int n) {
		ensure(n);
		count = n;
		if (pointer > n)
			pointer = n;
	}

	public void write(int b) {
		writeByte(b);
	}

	public void writeByte(int b) {
		ensure(pointer + 1);
		buf[pointer] = (byte) b;
		advance(1);
	}

	public void writeBoolean(boolean b) {
		writeByte(b ? 1 : 0);
	}

	public void writeShort(int v) {
		// High byte first, as in DataOutput; writeByte keeps only the low 8 bits of each shift.
		writeByte(v >>> 8);
		writeByte(v);
	}

	public void writeInt(int v) {
		writeByte(v >>> 24);
		writeByte(v >>> 16);
		writeByte(v >>> 8);
		writeByte(v);
	}

	public void write(byte[] b) {
		writeByteArray(b);
	}

	/** writes the bytes; null writes nothing */
	public void writeByteArray(byte[] b) {
		if (b == null)
			return;
		writeBytes(b, 0, b.length);
	}

	public void writeBytes(byte[] b, int off, int len) {
		ensure(pointer + len);
		System.arraycopy(b, off, buf, pointer, len);
		advance(len);
	}

	public void writeString(String s) {
		if (s == null) {
			// A length of -1 marks null, so readString gives null back; an empty string writes 0
			// and reads back as "".
			writeInt(-1);
			return;
		}
		byte[] b = utf8(s);
		writeInt(b.length);
		writeByteArray(b);
	}

	/** @return the number of bytes writeString writes for the string */
	public static int getLength(String s) {
		// The 4 bytes of the count plus the UTF-8 bytes: "héllo" gives 4 + 6 = 10, as é takes two
		// bytes.
		return 4 + (s == null ? 0 : utf8(s).length);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new InternalError(e.toString());
		}
	}

	private void check(int n) throws IOException {
		// Checked against count, not the buffer size, so a read stops at the last byte written.
		if (pointer + n > count)
			throw new java.io.EOFException("read past the end at " + pointer);
	}

	public byte readByte() throws IOException {
		check(1);
		return buf[pointer++];
	}

	/**
	 * At the end it returns -1 instead of throwing, as InputStream.read does; the byte is masked
	 * to 0..255.
	 */
	public int read() {
		return pointer < count ? buf[pointer++] & 0xff : -1;
	}

	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	public short readShort() throws IOException {
		check(2);
		int v = ((buf[pointer] & 0xff) << 8) | (buf[pointer + 1] & 0xff);
		pointer += 2;
		// The cast restores the sign: bytes FF FE read back as -2.
		return (short) v;
	}

	public int readInt() throws IOException {
		check(4);
		int v = ((buf[pointer] & 0xff) << 24) | ((buf[pointer + 1] & 0xff) << 16)
				| ((buf[pointer + 2] & 0xff) << 8) | (buf[pointer + 3] & 0xff);
		pointer += 4;
		return v;
	}

	public byte[] readByteArray(int n) throws IOException {
		// readString returns null before calling this with a negative length.
		check(n);
		byte[] b = new byte[n];
		System.arraycopy(buf, pointer, b, 0, n);
		pointer += n;
		return b;
	}

	public void readFully(byte[] b) throws IOException {
		check(b.length);
		System.arraycopy(buf, pointer, b, 0, b.length);
		pointer += b.length;
	}

	public String readString() throws IOException {
		int n = readInt();
		if (n < 0)
			return null;
		return new String(readByteArray(n), "UTF-8");
	}

	/** copies the first n bytes of the buffer to the target */
	public void write(int n, OutputStream out) throws IOException {
		// Copies from position 0 whatever the pointer is, so the record must start at the
		// beginning of the buffer.
		out.write(buf, 0, n);
	}

	public void write(int n, DataOutput out) throws IOException {
		out.write(buf, 0, n);
	}

	public void write(int n, DataOutputStream out) throws IOException {
		out.write(buf, 0, n);
	}

	/**
	 * reads n bytes of the source into the buffer at the pointer; the pointer stays
	 * @return the number of bytes read
	 */
	public int read(int n, DataInput in) throws IOException {
		// The pointer stays, so the next read starts at the bytes just loaded.
		ensure(pointer + n);
		in.readFully(buf, pointer, n);
		if (pointer + n > count)
			count = pointer + n;
		return n;
	}

	public byte[] toByteArray() {
		byte[] b = new byte[count];
		System.arraycopy(buf, 0, b, 0, count);
		return b;
	}

	public void flush() {
	}

	public void close() {
		// Later writes grow the buffer again from empty, since ensure takes n when twice the
		// length is 0.
		buf = new byte[0];
		pointer = count = 0;
	}

	/** creates a temporary file in the folder, opened in the mode; releaseTempFile deletes it */
	public static RandomAccessFile createTempFile(String dir, String prefix, String suffix, String mode) throws IOException {
		// A dot is put before the suffix; a null folder means the system temporary folder.
		File f = File.createTempFile(prefix, "." + suffix, dir == null ? null : new File(dir));
		// The file is removed when the JVM exits even if releaseTempFile is never called.
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, mode);
		// RandomAccessFile keeps Object's equals, so the entry is found only through the very
		// object returned here.
		tempFiles.put(raf, f);
		return raf;
	}

	public static void releaseTempFile(RandomAccessFile raf) {
		if (raf == null)
			return;
		try {
			// A failed close is ignored so the file is still deleted.
			raf.close();
		} catch (IOException e) {
		}
		File f = (File) tempFiles.remove(raf);
		// A file not made by createTempFile is closed but not deleted.
		if (f != null)
			f.delete();
	}
}
