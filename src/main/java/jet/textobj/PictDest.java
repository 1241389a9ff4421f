package jet.textobj;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import jet.util.CharBuf;

/**
 * A picture in a run: its data as hex digits (the bytes of a PNG, GIF or JPEG image) and its size
 * in twips (picwgoal, pichgoal).
 */
public class PictDest extends Obj {
	transient Image image;

	PictDest() {
	}

	/** The image of the data, null when there is none. */
	public Image getImg() {
		if (image == null && hasValue("data")) {
			CharBuf data = getCharsValue("data");
			// Two hex digits make a byte: "ff0a" gives two bytes, and an odd last digit is
			// ignored.
			byte[] bytes = new byte[data.size() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt("" + data.charAt(2 * i) + data.charAt(2 * i + 1), 16);
			// Made once and kept; transient, so it is made again after deserialization. Toolkit
			// images load asynchronously, so their size may be -1 at first.
			image = Toolkit.getDefaultToolkit().createImage(bytes);
		}
		return image;
	}

	/** The size of the picture in pixels, at the origin. */
	public Rectangle getBounds() {
		// A missing goal size gives 0.
		int w = hasValue("picwgoal") ? Holder.twipToScreen(getIntValue("picwgoal")) : 0;
		int h = hasValue("pichgoal") ? Holder.twipToScreen(getIntValue("pichgoal")) : 0;
		return new Rectangle(0, 0, w, h);
	}

	public int getTextSize() {
		return 1;
	}

	/** Sets the size of the picture, in pixels. */
	public void setPictBounds(int x, int y, int width, int height) {
		// x and y are not kept; only the size is stored, in twips.
		setIntValue("picwgoal", Holder.screenToTwip(width));
		setIntValue("pichgoal", Holder.screenToTwip(height));
	}

	/** The data of the image file, as hex digits; an empty buffer when it cannot be read. */
	public char[] bitmapToWmfAscCharBuf(String file) {
		try {
			return bitmapToWmfAscCharBuf(Files.readAllBytes(Paths.get(file)));
		} catch (IOException e) {
			return new char[0];
		}
	}

	/** The bytes as hex digits, two a byte. */
	public char[] bitmapToWmfAscCharBuf(byte[] data) {
		char[] hex = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// High nibble first, in lower case: byte 0xAB gives "ab". The masks drop the sign of
			// the byte.
			hex[2 * i] = Character.forDigit((data[i] >> 4) & 0xf, 16);
			hex[2 * i + 1] = Character.forDigit(data[i] & 0xf, 16);
		}
		return hex;
	}

	/** The image drawn into a PNG file, its bytes; none without a loaded image. */
	public byte[] imageToBitmap() {
		// The size is -1 while the image is still loading, which gives no bytes.
		int w = image == null ? -1 : image.getWidth(null), h = image == null ? -1 : image.getHeight(null);
		if (w <= 0 || h <= 0)
			return new byte[0];
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(image, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi, "png", out);
		} catch (IOException e) {
			return new byte[0];
		}
		return out.toByteArray();
	}
}
