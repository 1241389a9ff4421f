package jet.util;

/** Finds the kind of picture data from its leading bytes (its file signature). */
public class PictureFileFormatDetector {
	/**
	 * @return MediaType.JPEG, BMP, PNG or GIF; MediaType.AUTO for data of another kind, left to the
	 *         toolkit; MediaType.UNKNOWN for no data
	 */
	public static int getPictureFileType(byte[] data) {
		// Fewer than two bytes can hold no signature and count as no data.
		if (data == null || data.length < 2)
			return MediaType.UNKNOWN;
		if (data[0] == 'B' && data[1] == 'M')
			return MediaType.BMP;
		// Bytes are masked to 0-255 because Java bytes are signed: 0xFF reads as -1.
		if ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8)
			return MediaType.JPEG;
		// "GIF8" matches both GIF87a and GIF89a.
		if (data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8')
			return MediaType.GIF;
		if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
			return MediaType.PNG;
		return MediaType.AUTO;
	}
}
