package com.mirevo.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ExPolygonUnfoldTest {
    private static ExPolygon square(double x, double y, double size) {
        ExPolygon p = new ExPolygon();
        p.addPoint(x, y);
        p.addPoint(x + size, y);
        p.addPoint(x + size, y + size);
        p.addPoint(x, y + size);
        return p;
    }

    /**
     * A square with a square hole is unfolded into pieces without holes that fill the ring and
     * leave the hole empty.
     */
    @Test
    public void ringIsUnfoldedIntoPiecesWithoutHoles() {
        ExPolygon root = new ExPolygon();
        root.add(square(0, 0, 20));
        // The hole spans 6..14 inside the 0..20 outer square.
        root.add(square(6, 6, 8));
        root.unfold();
        // the ring is cut at the top of the hole into pieces that hold no hole
        assertEquals(true, root.children.size() > 1);
        for (int i = 0; i < root.children.size(); i++) {
            ExPolygon piece = (ExPolygon) root.children.elementAt(i);
            assertEquals(true, piece.children == null || piece.children.isEmpty());
        }
        // The image is 30 wide, so there is room to check a pixel past the outer square.
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = new JGraphics(image.createGraphics());
        g.setColor(Color.red);
        root.fill(g, 0, 0);
        g.dispose();
        // Pixels at 2 and 17 lie in the ring on each side of the 6..14 hole; 10, 10 is in the hole
        // and 25, 10 outside the outer square.
        assertEquals(Color.red.getRGB(), image.getRGB(2, 10));
        assertEquals(Color.red.getRGB(), image.getRGB(17, 10));
        assertEquals(Color.red.getRGB(), image.getRGB(10, 2));
        assertEquals(Color.red.getRGB(), image.getRGB(10, 17));
        assertEquals(Color.black.getRGB(), image.getRGB(10, 10));
        assertEquals(Color.black.getRGB(), image.getRGB(25, 10));
    }
}
