package jet.export.rtf.api;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture of an RTF document, kept as JPEG data, with its size in the document in twips and
 * in pixels. getBytes gives the data as the hexadecimal text RTF embeds.
 */
public class ImageInfo {
	private byte[] jpeg;
	private int width, height;
	private int pixelWidth, pixelHeight;

	/**
	 * @param width the width in the document, in twips
	 * @param height the height in the document, in twips
	 */
	public ImageInfo(Image image, int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		// getWidth(null) gives -1 while the size is unknown, and BufferedImage needs at least 1.
		pixelWidth = Math.max(1, image.getWidth(null));
		pixelHeight = Math.max(1, image.getHeight(null));
		// JPEG has no transparency, so the picture is laid on white
		BufferedImage rgb = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		try {
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, pixelWidth, pixelHeight);
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// TYPE_INT_RGB has no alpha, which the JPEG writer needs.
		ImageIO.write(rgb, "jpeg", out);
		jpeg = out.toByteArray();
	}

	/** the width in the document, in twips */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** the width of the picture in pixels */
	public int getImageWidth() {
		return pixelWidth;
	}

	public int getImageHeight() {
		return pixelHeight;
	}

	/**
	 * This returns the array itself, not a copy.
	 */
	public byte[] getJpeg() {
		return jpeg;
	}

	/** the JPEG data as hexadecimal text */
	public byte[] getBytes() {
		// Each byte gives two lowercase digits, high half first. For example, 0xA5 gives "a5".
		byte[] hex = new byte[jpeg.length * 2];
		final byte[] digits = "0123456789abcdef".getBytes();
		for (int i = 0; i < jpeg.length; i++) {
			// A byte shifts with its sign, so masking after the shift keeps the index within 0 to
			// 15.
			hex[2 * i] = digits[(jpeg[i] >> 4) & 0xf];
			hex[2 * i + 1] = digits[jpeg[i] & 0xf];
		}
		return hex;
	}
}
