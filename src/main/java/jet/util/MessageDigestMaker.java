package jet.util;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes a key of the content of an image or of bytes: equal content gives equal keys, so it
 * finds data that was stored already.
 */
public class MessageDigestMaker {
	/**
	 * One digest is shared by the calls of a maker, so both generate methods are synchronized.
	 */
	private MessageDigest digest;

	public MessageDigestMaker() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available.");
		}
	}

	/** @return the key of the bytes */
	public synchronized Integer generate(byte[] data) {
		return fold(digest.digest(data));
	}

	/** @return the key of the image's size and pixels, 0 if its pixels can not be had */
	public synchronized Integer generate(Image image) {
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				return Integer.valueOf(0);
		} catch (InterruptedException e) {
			return Integer.valueOf(0);
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		int[] pixels = (int[]) grabber.getPixels();
		// Width and height lead the bytes, so the same pixels as 2x3 and as 3x2 give different
		// keys.
		byte[] bytes = new byte[8 + pixels.length * 4];
		putInt(bytes, 0, w);
		putInt(bytes, 4, h);
		for (int i = 0; i < pixels.length; i++)
			putInt(bytes, 8 + i * 4, pixels[i]);
		return fold(digest.digest(bytes));
	}

	private static void putInt(byte[] b, int off, int v) {
		// Big-endian, the most significant byte first.
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	private static Integer fold(byte[] d) {
		int key = 0;
		for (int i = 0; i < d.length; i++)
			key = (key << 8 | key >>> 24) ^ (d[i] & 0xff);
		return Integer.valueOf(key);
	}
}
