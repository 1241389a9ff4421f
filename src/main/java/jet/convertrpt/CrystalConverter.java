package jet.convertrpt;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** Tells reports of another product that share the .rpt extension (OLE2 compound files). */
public class CrystalConverter {
	/** the signature an OLE2 compound file starts with */
	private static final byte[] OLE2_MAGIC = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};

	/**
	 * @param cause receives why the file could not be read, if it could not
	 * @return whether the file is such a compound file report
	 */
	public static boolean isCrystalRpt(String file, StringBuffer cause) {
		byte[] head = new byte[OLE2_MAGIC.length];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// readFully throws EOFException when the file is shorter than the eight signature
				// bytes, so a short file is reported through cause.
				in.readFully(head);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// The message may be null, in which case "null" is appended.
			cause.append(e.getMessage());
			return false;
		}
		// Only the leading eight bytes are compared. The rest of the file is not examined.
		for (int i = 0; i < head.length; i++)
			if (head[i] != OLE2_MAGIC[i])
				return false;
		return true;
	}
}
