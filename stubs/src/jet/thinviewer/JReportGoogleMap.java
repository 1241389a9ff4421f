package jet.thinviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import jet.datastream.DSGMap;

/**
 * Stand-in for the web map image of a map result: the map tiles come from an
 * outside map service, which is not available here. The image is a plain
 * white rectangle at the map's size: the map result paints only its markers,
 * and a marker draws nothing.
 */
public class JReportGoogleMap {

	/**
	 * @return the image of the map, null when it has no area.
	 */
	public Image getMapImage(DSGMap map) {
		Rectangle r = map.getBounds();
		if (r.width <= 0 || r.height <= 0)
			return null;
		BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setColor(Color.white);
			g.fillRect(0, 0, r.width, r.height);
			map.paint(g);
		} finally {
			g.dispose();
		}
		return img;
	}
}
