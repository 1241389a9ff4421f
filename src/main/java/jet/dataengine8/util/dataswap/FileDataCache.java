/*
 * Keeps blocks of bytes by appending each one to a single temporary file and recording its offset
 * and length in parallel arrays indexed by key. Keys run 0, 1, 2 in the order of putBytes calls.
 * Writing, reading and closing synchronize on the cache, since they share the file pointer.
 */
package jet.dataengine8.util.dataswap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Data cache on a temporary file: blocks are appended to the file and a block's key is its number.
 * The file is deleted when the cache is closed.
 */
public class FileDataCache implements IDataCache {

	private File file;

	private RandomAccessFile raf;

	private long[] offsets = new long[64];

	private int[] lengths = new int[64];

	private int count = 0;

	public FileDataCache() {
		try {
			file = File.createTempFile("dcache", ".tmp");
			// Makes sure the file is removed at JVM exit even if close is never called.
			file.deleteOnExit();
			raf = new RandomAccessFile(file, "rw");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized int putBytes(byte[] bytes) {
		if (count == offsets.length) {
			// Doubles both arrays together when full, so 64 slots become 128 and offsets and
			// lengths stay the same size.
			long[] newOffsets = new long[count * 2];
			int[] newLengths = new int[count * 2];
			System.arraycopy(offsets, 0, newOffsets, 0, count);
			System.arraycopy(lengths, 0, newLengths, 0, count);
			offsets = newOffsets;
			lengths = newLengths;
		}
		try {
			long end = raf.length();
			raf.seek(end);
			raf.write(bytes);
			offsets[count] = end;
			lengths[count] = bytes.length;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return count++;
	}

	public int getBytes(int key, int offset, byte[] buffer) {
		return getBytes(key, offset, buffer, 0, buffer.length);
	}

	public synchronized int getBytes(int key, int offset, byte[] buffer, int bufferOffset, int length) {
		if (key < 0 || key >= count)
			throw new IndexOutOfBoundsException("Key: " + key + ", Count: " + count);
		// Copies the least of the request, the room in the buffer and the bytes left in the block.
		// A 10-byte block read from offset 4 into a large buffer gives 6, and an offset of 10 or
		// more gives 0.
		int n = Math.min(length, Math.min(buffer.length - bufferOffset, lengths[key] - offset));
		if (n <= 0)
			return 0;
		try {
			raf.seek(offsets[key] + offset);
			raf.readFully(buffer, bufferOffset, n);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return n;
	}

	public synchronized void close() throws IOException {
		if (raf == null)
			return;
		raf.close();
		raf = null;
		file.delete();
	}
}
