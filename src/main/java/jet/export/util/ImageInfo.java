package jet.export.util;

import java.awt.Image;

/**
 * An image of a picture or render made ready for export: the image, its place in the object's
 * box and its size there (report units), and the kind of its source (the TYPE_ bits).
 */
public class ImageInfo {
	/**
	 * Single bits, so kinds can be combined into a mask; 0 is unknown.
	 */
	public static final int TYPE_JPEG = 1;
	public static final int TYPE_PNG = 2;
	public static final int TYPE_GIF = 4;
	public static final int TYPE_BMP = 8;

	private Image image;
	private int x, y, width, height;
	private int type;

	/**
	 * x, y, width and height are in report units, while the image itself is in pixels.
	 */
	public ImageInfo(Image image, int x, int y, int width, int height, int type) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public Image getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}
}
