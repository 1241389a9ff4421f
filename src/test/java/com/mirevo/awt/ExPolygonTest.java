/*
 * Exercises ExPolygon as a tree of outlines. Squares are added as children of a root, then saved
 * to a text file and read back, filled onto an image through a JGraphics wrapper, and shifted to
 * the origin by adjust. Rect2D intersection and union are checked alongside, because the bounds
 * comparisons rest on them.
 */
package com.mirevo.awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExPolygonTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a square from four corners, walked from (x, y) to the right, then down, then back to
     * the left.
     */
    private static ExPolygon square(double x, double y, double size) {
        ExPolygon p = new ExPolygon();
        p.addPoint(x, y);
        p.addPoint(x + size, y);
        p.addPoint(x + size, y + size);
        p.addPoint(x, y + size);
        return p;
    }

    @Test
    public void savedPolygonsAreReadBackNested() throws Exception {
        ExPolygon root = new ExPolygon();
        root.add(square(0, 0, 10));
        // The 3-unit square lies wholly inside the 10-unit one, so the bounds of the outline read
        // back are those of the outer square, from 0,0 to 10,10.
        root.add(square(2, 2, 3));
        File file = new File(folder.getRoot(), "poly.txt");
        root.save(file.getPath());

        ExPolygon read = ExPolygon.read(file.getPath());
        assertNotNull(read);
        Rect2D bounds = read.getOutlineRect();
        assertEquals(new Rect2D(0, 0, 10, 10), bounds);
    }

    @Test
    public void outlineIsFilledThroughAGraphicsWrapper() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = new JGraphics(image.createGraphics());
        g.setColor(Color.red);
        // Pixel (8, 8) lies inside the square and takes the colour. Pixels (1, 1) and (16, 16) lie
        // outside it and keep the black of a freshly created RGB image.
        square(2, 2, 10).fillOutline(g, 3, 3);
        g.dispose();
        assertEquals(Color.red.getRGB(), image.getRGB(8, 8));
        assertEquals(Color.black.getRGB(), image.getRGB(1, 1));
        assertEquals(Color.black.getRGB(), image.getRGB(16, 16));
    }

    @Test
    public void rectanglesIntersectAndUnite() {
        Rect2D a = new Rect2D(0, 0, 4, 4);
        Rect2D b = new Rect2D(2, 3, 4, 4);
        // A spans x 0 to 4 and y 0 to 4, and B spans x 2 to 6 and y 3 to 7. Their overlap is x 2
        // to 4 by y 3 to 4, which gives width 2 and height 1. Their union spans 0 to 6 by 0 to 7.
        assertEquals(new Rect2D(2, 3, 2, 1), a.intersection(b));
        assertEquals(new Rect2D(0, 0, 6, 7), a.union(b));
        // apart rectangles have no positive common area
        assertEquals(true, a.intersection(new Rect2D(9, 9, 1, 1)).width <= 0);
    }

    @Test
    public void adjustMovesASingleChildToTheOriginAndGivesItsOffset() {
        ExPolygon root = new ExPolygon();
        root.add(square(5, 7, 10));
        // adjust returns the offset (5, 7) that it took away, and afterwards the outline starts at
        // the origin with its size of 10 kept.
        assertArrayEquals(new double[] { 5, 7 }, root.adjust(), 0);
        assertEquals(new Rect2D(0, 0, 10, 10), root.getOutlineRect());
    }
}
