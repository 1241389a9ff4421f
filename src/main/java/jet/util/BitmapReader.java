package jet.util;

import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The pixels of a Windows bitmap (BMP) read from a stream. */
public class BitmapReader {
	private int width;
	private int height;
	private int[] pixels;

	private BitmapReader(BufferedImage image) {
		width = image.getWidth();
		height = image.getHeight();
		// The pixels are ARGB ints, row after row, width to a row.
		pixels = image.getRGB(0, 0, width, height, null, 0, width);
	}

	/**
	 * @return the bitmap of the stream, null if the stream holds no readable bitmap
	 */
	public static BitmapReader loadFromBMP(DataInputStream in) {
		try {
			// ImageIO reads any format it has a reader for, not only BMP, and gives null when none
			// fits.
			BufferedImage image = ImageIO.read(in);
			return image == null ? null : new BitmapReader(image);
		} catch (IOException e) {
			return null;
		}
	}

	/** @return a source that makes an image of the bitmap's pixels */
	public MemoryImageSource getMemImgSrc() {
		return new MemoryImageSource(width, height, pixels, 0, width);
	}
}
