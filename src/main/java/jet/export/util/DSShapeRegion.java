package jet.export.util;

import java.awt.Rectangle;

import jet.datastream.DSShape;
import jet.datastream.JRVisiableResult;
import jet.util.Containable;

/**
 * The region a shape of a page covers, in report units from the page's top left corner. A line
 * keeps its two ends as the corners of its region (its width and height may be negative); with
 * normalized set, the region is turned to have a positive width and height.
 */
public class DSShapeRegion {
	private Rectangle region;

	public DSShapeRegion(DSShape shape, boolean normalized) {
		int x = shape.getX();
		int y = shape.getY();
		// placed in each container up to the page; a container's objects keep the running Y of
		// its parts, so its start on this page is taken off
		for (Containable c = shape.getParent(); c instanceof JRVisiableResult; c = ((JRVisiableResult) c).getParent()) {
			x += ((JRVisiableResult) c).getX();
			y += ((JRVisiableResult) c).getY() - ((JRVisiableResult) c).getStartYPos();
		}
		int w = shape.getWidth();
		int h = shape.getHeight();
		// Without normalizing, a line drawn up or left keeps its start corner: x 100 and width -40
		// stay as they are, while normalized they give x 60 and width 40.
		if (normalized) {
			if (w < 0) {
				x += w;
				w = -w;
			}
			if (h < 0) {
				y += h;
				h = -h;
			}
		}
		region = new Rectangle(x, y, w, h);
	}

	/** @return the region, null when the shape covers nothing */
	public Rectangle getShapeRegion() {
		// A horizontal or vertical line still has a region; only a shape with both width and
		// height 0 gives null.
		return region.width == 0 && region.height == 0 ? null : region;
	}
}
