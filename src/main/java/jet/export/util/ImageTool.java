package jet.export.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import jet.datastream.render.RenderUtil;

/**
 * Sizes and places pictures in their boxes: the scaling modes of a picture (0 actual size,
 * 1 fit the box, 2 fit the width, 3 fit the height, 4 fit the box keeping the proportions up
 * to the largest ratio), its alignment in the box, and the ratio of a resolution to the 96 dpi
 * of image pixels.
 */
public class ImageTool {

	/** the pixels of images are taken at 96 dpi */
	private static final float IMAGE_RESOLUTION = 96f;

	/** the ratio of the resolution to that of image pixels */
	public static float getResolutionRatio(int resolution) {
		// For example 144 dpi gives 1.5.
		return resolution / IMAGE_RESOLUTION;
	}

	/**
	 * The size of an image in its box by the scaling mode.
	 * @param maxRatio the largest scale of mode 4, not limited when not positive
	 */
	public static Dimension getScalingSize(int boxWidth, int boxHeight, int imageWidth, int imageHeight,
			int scalingMode, float maxRatio) {
		// An image with no size scales to nothing in every mode.
		if (imageWidth <= 0 || imageHeight <= 0)
			return new Dimension(0, 0);
		switch (scalingMode) {
			case 1:
				return new Dimension(boxWidth, boxHeight);
			case 2:
				// Long arithmetic keeps the product from overflowing int: 40000 times 60000 is
				// past 2^31.
				return new Dimension(boxWidth, (int) ((long) imageHeight * boxWidth / imageWidth));
			case 3:
				return new Dimension((int) ((long) imageWidth * boxHeight / imageHeight), boxHeight);
			case 4: {
				double scale = Math.min((double) boxWidth / imageWidth, (double) boxHeight / imageHeight);
				// The cap applies only when the scale is above it, so it limits enlarging, never
				// shrinking.
				if (maxRatio > 0 && scale > maxRatio)
					scale = maxRatio;
				// Truncated toward zero: scale 0.5 on 101 gives 50.
				return new Dimension((int) (imageWidth * scale), (int) (imageHeight * scale));
			}
			default:
				return new Dimension(imageWidth, imageHeight);
		}
	}

	/**
	 * The alignment code of a picture from its vertical anchor (1 top, 0 middle, 2 bottom) and
	 * horizontal alignment (0 left, 2 centre, 1 right, 3 justified), as the renders use it.
	 */
	public static int transAlignment(int anchor, int align) {
		return RenderUtil.parseAlignment(align, anchor);
	}

	/**
	 * The top left corner of an image of the size in a box of the size: codes 1 to 9 are top,
	 * middle and bottom rows of left, centre and right; 10 to 12 (justified) keep to the left.
	 */
	public static Point getAlignPosition(Dimension box, Dimension image, int alignment) {
		int column;
		int row;
		// Justified codes 10, 11 and 12 are top, middle and bottom at the left.
		if (alignment >= 10 && alignment <= 12) {
			column = 0;
			row = alignment == 10 ? 0 : alignment == 11 ? 1 : 2;
		} else {
			// Any other code centres the image, as code 5.
			if (alignment < 1 || alignment > 9)
				alignment = 5;
			column = (alignment - 1) % 3;
			row = (alignment - 1) / 3;
		}
		// An image larger than the box gets a negative offset when centred or right-aligned, so it
		// overflows to the left.
		int x = column == 0 ? 0 : column == 1 ? (box.width - image.width) / 2 : box.width - image.width;
		int y = row == 0 ? 0 : row == 1 ? (box.height - image.height) / 2 : box.height - image.height;
		return new Point(x, y);
	}

	/** a canvas of the size, with an alpha channel when transparent; null for an empty size */
	public static BufferedImage creatBufferedImage(boolean transparent, int width, int height) {
		// Null rather than an exception, since BufferedImage rejects a zero or negative size.
		if (width <= 0 || height <= 0)
			return null;
		return new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}
}
