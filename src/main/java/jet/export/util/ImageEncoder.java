/*
 * Turns an AWT image into encoded bytes. Each method first draws the image into a BufferedImage of
 * a fixed pixel type through toBuffered, then hands it to ImageIO or the GIF encoder and returns
 * the bytes collected in memory. The PNG and GIF paths use an ARGB image so transparency survives;
 * the JPEG paths use RGB over a white fill.
 */
package jet.export.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import com.mirevo.image.encoder.gif.GifEncoder;

/**
 * Encodes an AWT image as PNG, GIF or JPEG bytes for the exports.
 */
public class ImageEncoder
{
	public byte[] renderImageToPNG(Image image) throws IOException
	{
		return encode(toBuffered(image, BufferedImage.TYPE_INT_ARGB), "png");
	}

	public byte[] renderImageToGif(Image image) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GifEncoder(toBuffered(image, BufferedImage.TYPE_INT_ARGB)).encode(out);
		return out.toByteArray();
	}

	/** JPEG has no alpha, so transparent parts come out white */
	public byte[] renderImageToJpeg(Image image) throws IOException
	{
		return encode(toBuffered(image, BufferedImage.TYPE_INT_RGB), "jpeg");
	}

	/** a JPEG of the quality (0 to 1), transparent parts white */
	public byte[] renderImageToJpeg(Image image, float quality) throws IOException
	{
		// next() throws NoSuchElementException when the runtime has no JPEG writer; the explicit
		// compression mode must be set before setCompressionQuality is allowed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream to = ImageIO.createImageOutputStream(out);
		writer.setOutput(to);
		writer.write(null, new IIOImage(toBuffered(image, BufferedImage.TYPE_INT_RGB), null, null), param);
		// Closing the image stream flushes it, so the bytes are in out before they are read.
		to.close();
		writer.dispose();
		return out.toByteArray();
	}

	private BufferedImage toBuffered(Image image, int type) throws IOException
	{
		// An image that already has the wanted type is returned as it is, not copied.
		if (image instanceof BufferedImage && ((BufferedImage)image).getType() == type)
			return (BufferedImage)image;
		// ImageIcon waits until the image is fully loaded
		new ImageIcon(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0)
			throw new IOException("image has no size");
		BufferedImage buffered = new BufferedImage(width, height, type);
		Graphics2D g = buffered.createGraphics();
		if (type == BufferedImage.TYPE_INT_RGB)
		{
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, width, height);
		}
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return buffered;
	}

	private byte[] encode(BufferedImage image, String format) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false, instead of throwing, when no writer takes the format.
		if (!ImageIO.write(image, format, out))
			throw new IOException("no " + format + " writer");
		return out.toByteArray();
	}
}
