package jet.export.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import guitools.toolkit.Unit;
import jet.connect.DbBinary;
import jet.datastream.DSPicture;
import jet.datastream.render.Render;

/**
 * Makes the images of pictures and renders for the exports. A picture's image is its own (the
 * image or image file of its "PictureName" property) or, for a picture of a column (type 129),
 * the one of the bytes of its record; it is
 * sized by its "ScalingMode" and "MaxScalingRatio" and placed by its alignments in its box. A
 * render is drawn into an image of its size at the resolution. Decoded images are drawn into a
 * pixel image, so they are fully loaded and no longer tied to their source.
 */
public class ImageEngine {
	/**
	 * Dots per inch renders are drawn at; 96 until set.
	 */
	private int resolution = 96;

	public void setResolusion(int resolution) {
		// Zero and negative values are ignored.
		if (resolution > 0)
			this.resolution = resolution;
	}

	public int getResolution() {
		return resolution;
	}

	/**
	 * @param decode whether the image is drawn into a pixel image
	 * @param scaled whether the size and place follow the scaling and alignment of the picture;
	 *            otherwise the image keeps its own size at the top left
	 * @return the image, null when the picture has none
	 */
	public ImageInfo getImage(boolean decode, boolean scaled, DSPicture picture) {
		int type = 0;
		Image img = null;
		// A column picture takes its record's bytes first; without them the picture's own image is
		// used.
		if (picture.getObjectType() == 129) {
			try {
				DbBinary bin = CCUtil.getDbBinaryPropertyByName(picture, "ColumnName");
				byte[] bytes = bin == null || bin.isNull() ? null : (byte[]) bin.getObject();
				if (bytes != null && bytes.length > 0) {
					type = typeOf(bytes);
					img = Toolkit.getDefaultToolkit().createImage(bytes);
				}
			} catch (RuntimeException e) {
				img = null;
			}
		}
		if (img == null)
			img = picture.getImage();
		if (img == null)
			return null;
		// Toolkit images load lazily; without waiting, the width and height may be -1.
		ExportUtil.waitImage(img);
		int iw = img.getWidth(null);
		int ih = img.getHeight(null);
		// An image with no size failed to load and counts as none.
		if (iw <= 0 || ih <= 0)
			return null;
		// image pixels are taken at 96 dpi
		int uw = Unit.convertPixelToUnit(iw, 96);
		int uh = Unit.convertPixelToUnit(ih, 96);
		int x = 0, y = 0;
		if (scaled) {
			int bw = picture.getWidth();
			int bh = picture.getHeight();
			Dimension d = ImageTool.getScalingSize(bw, bh, uw, uh, CCUtil.getIntPropertyByName(picture, "ScalingMode"),
					CCUtil.getFloatPropertyByName(picture, "MaxScalingRatio"));
			int alignment = ImageTool.transAlignment(CCUtil.getIntPropertyByName(picture, "VerticalAlignment"),
					CCUtil.getIntPropertyByName(picture, "HorizontalAlignment"));
			// The place is relative to the picture's box, not the page.
			Point p = ImageTool.getAlignPosition(new Dimension(bw, bh), d, alignment);
			x = p.x;
			y = p.y;
			uw = d.width;
			uh = d.height;
		}
		if (decode)
			img = toPixels(img, iw, ih, type != ImageInfo.TYPE_JPEG);
		return new ImageInfo(img, x, y, uw, uh, type);
	}

	/**
	 * The render drawn into an image of its size at the resolution; the size of the result is
	 * the render's, in report units.
	 */
	public ImageInfo getImage(boolean decode, boolean scaled, Render render) {
		int w = Unit.convertUnitToPixel(render.getWidth(), resolution);
		int h = Unit.convertUnitToPixel(render.getHeight(), resolution);
		BufferedImage img = ImageTool.creatBufferedImage(true, w, h);
		if (img == null)
			return null;
		Graphics2D g = img.createGraphics();
		try {
			// Renders paint in report units at Unit's resolution; at 192 dpi against a Unit
			// resolution of 96, everything is drawn twice as large to fill the bigger image.
			if (resolution != Unit.getResolution()) {
				double s = (double) resolution / Unit.getResolution();
				g.scale(s, s);
			}
			render.paint(g);
		} finally {
			g.dispose();
		}
		// Always marked PNG, since the render was drawn on a canvas with alpha.
		return new ImageInfo(img, 0, 0, render.getWidth(), render.getHeight(), ImageInfo.TYPE_PNG);
	}

	private static Image toPixels(Image img, int w, int h, boolean transparent) {
		if (img instanceof BufferedImage)
			return img;
		BufferedImage b = ImageTool.creatBufferedImage(transparent, w, h);
		Graphics2D g = b.createGraphics();
		try {
			g.drawImage(img, 0, 0, null);
		} finally {
			g.dispose();
		}
		return b;
	}

	/** the kind of image the bytes hold, by their signature; 0 when unknown */
	public static int typeOf(byte[] b) {
		// Signatures: JPEG starts FF D8, PNG 89 then "PNG", GIF "GIF8", BMP "BM".
		if (b.length >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
			return ImageInfo.TYPE_JPEG;
		if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return ImageInfo.TYPE_PNG;
		if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8')
			return ImageInfo.TYPE_GIF;
		if (b.length >= 2 && b[0] == 'B' && b[1] == 'M')
			return ImageInfo.TYPE_BMP;
		return 0;
	}
}
