package jet.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads and writes the key/value tables of the product data file (the same format as ReportEnv
 * reads): an int magic, an int version and an int pair count, then each key and value as an int
 * length and its ISO 8859-1 bytes XORed with the low byte of the magic.
 */
public class rpRW {
	/** the data file, relative to the installation root */
	public static final String FILE_PATH = "bin" + File.separator + "jslc.dat";

	private static final int FILE_MAGIC = 0xac0facc0;
	private static final int FILE_VERSION = 1;
	private static final String ENCODING = "8859_1";

	/**
	 * @return the table of the stream; the stream is closed
	 * @throws IOException if the stream is not such a table
	 */
	public static Hashtable read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		try {
			// The finally below closes the stream even when the header does not match.
			if (din.readInt() != FILE_MAGIC || din.readInt() != FILE_VERSION) {
				throw new IOException("Not a product data file.");
			}
			int n = din.readInt();
			Hashtable table = new Hashtable();
			for (int i = 0; i < n; i++) {
				String key = readString(din);
				table.put(key, readString(din));
			}
			return table;
		} finally {
			din.close();
		}
	}

	private static String readString(DataInputStream din) throws IOException {
		// The length is a byte count, which equals the char count because ISO 8859-1 has one byte
		// per char.
		byte[] data = new byte[din.readInt()];
		din.readFully(data);
		for (int k = 0; k < data.length; k++) {
			// The compound XOR narrows to byte, so only the low byte of the magic is used;
			// writeString applies the same step, which undoes it.
			data[k] ^= FILE_MAGIC;
		}
		return new String(data, ENCODING);
	}

	/**
	 * Puts the entries of the table into the file: entries already in the file are kept unless
	 * the table has the same key. A missing file is created.
	 */
	public static void write(String file, Hashtable table) throws IOException {
		Hashtable all = new Hashtable();
		if (new File(file).exists()) {
			// The file is read in full before the FileOutputStream below truncates it. A file that
			// is not such a table throws here and stays unchanged.
			all = read(new FileInputStream(file));
		}
		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			all.put(key, table.get(key));
		}

		// Entries are written in the table's enumeration order, so the order in the file may
		// differ from one write to the next.
		DataOutputStream dout = new DataOutputStream(new FileOutputStream(file));
		try {
			dout.writeInt(FILE_MAGIC);
			dout.writeInt(FILE_VERSION);
			dout.writeInt(all.size());
			for (Enumeration keys = all.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				writeString(dout, key);
				writeString(dout, (String) all.get(key));
			}
		} finally {
			dout.close();
		}
	}

	private static void writeString(DataOutputStream dout, String s) throws IOException {
		byte[] data = s.getBytes(ENCODING);
		for (int k = 0; k < data.length; k++) {
			data[k] ^= FILE_MAGIC;
		}
		dout.writeInt(data.length);
		dout.write(data);
	}
}
