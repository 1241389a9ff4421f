package jet.controls;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import jet.util.ImageLoader;

/**
 * An image property: the image file name (relative to path, or a URL), or an image embedded in
 * the report with its type.
 */
public class JetImgProperty extends JetProperty {
	private String path;
	private String url;
	private String resourceID;
	private Object embedImage;
	private int embedImageType = -1;

	public JetImgProperty() {
	}

	public JetImgProperty(JetObject owner, String name) {
		super(owner, name);
	}

	/** @return the image name */
	public String get() {
		return value instanceof String ? (String) value : null;
	}

	public void set(String s) {
		// An empty name is stored as null, so get() and isNull() see no image.
		value = (s == null || s.length() == 0) ? null : s;
	}

	/** @return the embedded image when there is one, else the image name */
	public Object getObject() {
		if (isChangeByOther())
			return getChangeByObject();
		// An embedded Image takes precedence over the name. Embedded bytes do not, so for them the
		// name is returned.
		return embedImage instanceof Image ? embedImage : value;
	}

	public void setImage(Image img) {
		embedImage = img;
	}

	public void setImage(String name, Image img) {
		value = name;
		embedImage = img;
	}

	public boolean isImageEmbed() {
		return embedImage != null;
	}

	/** @param image an Image or the bytes of the image file */
	public void setEmbedImage(Object image) {
		embedImage = image;
	}

	public Object getEmbedImage() {
		return embedImage;
	}

	public void setEmbedImageType(int type) {
		embedImageType = type;
	}

	public void setEmbedImageType(Integer type) {
		embedImageType = type == null ? -1 : type.intValue();
	}

	public int getImageType() {
		return embedImageType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String id) {
		resourceID = id;
	}

	public int getPropType() {
		return 7;
	}

	/** @return the image of the name, loaded against the directory; null when it cannot be loaded */
	public Object getResource(String directory) {
		String name = get();
		if (name == null)
			return null;
		return ImageLoader.loadImage(directory, name);
	}

	/** @return the image encoded in the format it was loaded from (see ImageLoader.getImageType) */
	public static byte[] imageToByte(Image img) {
		return imageToByte(img, ImageLoader.getImageType(img));
	}

	/**
	 * @param type the image type of ImageLoader: 0 jpeg, 1 bmp, 3 png, 4 gif; png for any other
	 * @return the image encoded in the format of the type, null for no image
	 */
	public static byte[] imageToByte(Image img, int type) {
		if (img == null)
			return null;
		String format;
		switch (type) {
		case 0:
			format = "jpeg";
			break;
		case 1:
			format = "bmp";
			break;
		case 4:
			format = "gif";
			break;
		default:
			format = "png";
		}
		BufferedImage bi;
		// The JPEG and BMP writers take no alpha channel, so an image with alpha is first redrawn
		// onto an RGB image.
		boolean opaque = format.equals("jpeg") || format.equals("bmp");
		if (img instanceof BufferedImage && (!opaque || !((BufferedImage) img).getColorModel().hasAlpha()))
			bi = (BufferedImage) img;
		else {
			new javax.swing.ImageIcon(img); // waits until the image is loaded
			int w = img.getWidth(null), h = img.getHeight(null);
			// A size that is unknown or empty gives no bytes rather than a zero-sized image.
			if (w <= 0 || h <= 0)
				return null;
			bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics g = bi.getGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// ImageIO.write returns false when no writer takes the format and image. PNG is then
			// written instead, so the bytes need not be in the asked format.
			if (!ImageIO.write(bi, format, out))
				ImageIO.write(bi, "png", out);
		} catch (IOException e) {
			// A write failure gives null, the same as no image.
			return null;
		}
		return out.toByteArray();
	}
}
