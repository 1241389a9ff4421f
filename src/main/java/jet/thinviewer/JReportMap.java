package jet.thinviewer;

import com.mirevo.util.JRLog;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import jet.connect.DbBinary;
import jet.datastream.DSMap;

/**
 * Draws the image of a map of a result page at the map's size, the stored image scaled by the
 * map's zoom factors.
 */
public class JReportMap {
	/** The picture of the map, null when the map holds no readable image. */
	public Image getMapImage(DSMap map) {
		DbBinary value = map.getImageValue();
		// No stored bytes means no picture, which is the same as an unreadable one.
		if (value == null || value.isNull() || value.get() == null)
			return null;
		BufferedImage source;
		try {
			source = ImageIO.read(new ByteArrayInputStream(value.get()));
		} catch (IOException e) {
			JRLog.error(2, "The image of map " + map.getName() + " cannot be read", e);
			return null;
		}
		// ImageIO.read returns null when no reader recognises the bytes, which is one more "no
		// readable image" case.
		if (source == null)
			return null;
		Rectangle b = map.getBounds();
		if (b.width <= 0 || b.height <= 0)
			return null;
		// The result is always the map's size. The stored image is scaled by the zoom from the top
		// left, so the part beyond the bounds is cut off and uncovered pixels stay transparent.
		// For example, a 200x100 image at zooms 1.5 and 2 draws 300x200.
		BufferedImage image = new BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			int w = Math.round(source.getWidth() * map.getWZoom());
			int h = Math.round(source.getHeight() * map.getHZoom());
			g.drawImage(source, 0, 0, w, h, null);
		} finally {
			// Releases the graphics even when drawImage throws.
			g.dispose();
		}
		return image;
	}

	private DSMap map;
	private Rectangle bounds = new Rectangle();

	/** The map to draw. */
	public void setProperty(DSMap map) {
		this.map = map;
	}

	public void setBounds(Rectangle bounds) {
		// Takes a copy, so later changes to the caller's rectangle do not move the map.
		this.bounds = new Rectangle(bounds);
	}

	/** Takes the map whose picture paint draws; the map holds no parts drawn apart from it. */
	public void createChildren(DSMap map) {
		this.map = map;
	}

	/** Draws the picture of the map at the top left corner of the graphics, at the size of the bounds. */
	public void paint(Graphics2D g) {
		if (map == null)
			return;
		Image image = getMapImage(map);
		// A bounds side of 0 or less falls back to the image's own size on that side.
		if (image != null)
			g.drawImage(image, 0, 0, bounds.width > 0 ? bounds.width : image.getWidth(null),
					bounds.height > 0 ? bounds.height : image.getHeight(null), null);
	}
}
