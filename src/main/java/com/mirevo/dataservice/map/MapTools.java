package com.mirevo.dataservice.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import guitools.toolkit.Unit;
import jet.report.JetRptArea;
import jet.report.JetRptMap;

/**
 * Draws the default picture of a map that has no image of its own: its areas (rectangles,
 * circles and polygons, the default area left out) filled in light gray with dark outlines on
 * white, at the size the areas were drawn on.
 */
public class MapTools {

	private static final Color FILL = new Color(0xE0, 0xE0, 0xE0);

	private static final Color LINE = new Color(0x60, 0x60, 0x60);

	private MapTools() {
	}

	/** The picture as PNG data. */
	public static byte[] createMapImage(JetRptMap map) throws IOException {
		// BufferedImage rejects a width or height of zero, so each side is at least one pixel.
		int width = Math.max(1, Unit.convertUnitToPixel(map.getActualWidth()));
		int height = Math.max(1, Unit.convertUnitToPixel(map.getActualHeight()));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// A new TYPE_INT_RGB image starts out black, hence the white fill before any area is
			// drawn.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			JetRptArea[] areas = map.getAreas(false);
			for (int i = 0; i < areas.length; i++)
				drawArea(g, areas[i]);
		} finally {
			// Released even when an area fails to draw.
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void drawArea(Graphics2D g, JetRptArea area) {
		int[][] shape = area.parseShape();
		if (shape == null || shape.length == 0)
			return;
		switch (area.type.intValue()) {
		case 1: // x, y, width, height
			// The fill comes before the outline, so the outline stays on top.
			g.setColor(FILL);
			g.fillRect(shape[0][0], shape[0][1], shape[0][2], shape[0][3]);
			g.setColor(LINE);
			g.drawRect(shape[0][0], shape[0][1], shape[0][2], shape[0][3]);
			break;
		case 2: // x, y, radius
			// Center 50, 40 with radius 10 gives a box starting at 40, 30 that is 20 wide and 20
			// high.
			int r = shape[0][2];
			g.setColor(FILL);
			g.fillOval(shape[0][0] - r, shape[0][1] - r, 2 * r, 2 * r);
			g.setColor(LINE);
			g.drawOval(shape[0][0] - r, shape[0][1] - r, 2 * r, 2 * r);
			break;
		default: // parts of x, y points
			for (int p = 0; p < shape.length; p++) {
				Polygon polygon = new Polygon();
				// Coordinates are read in x, y pairs and a trailing odd one is dropped, so [0, 0,
				// 10, 0, 10, 10] makes three points.
				for (int j = 0; j + 1 < shape[p].length; j += 2)
					polygon.addPoint(shape[p][j], shape[p][j + 1]);
				g.setColor(FILL);
				g.fillPolygon(polygon);
				g.setColor(LINE);
				g.drawPolygon(polygon);
			}
		}
	}
}
