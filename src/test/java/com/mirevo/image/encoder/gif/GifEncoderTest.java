/*
 * Encodes images with the exports' GIF writer and decodes the bytes with ImageIO to check what
 * survives. A five-colour image must come back exactly, a 4096-colour gradient within the steps of
 * a reduced palette, and full transparency must survive next to many colours.
 */
package com.mirevo.image.encoder.gif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import jet.export.util.ImageEncoder;

import org.junit.Test;

public class GifEncoderTest {
    private static BufferedImage encodeAndRead(BufferedImage image) throws Exception {
        // the exports' GIF writer, as the XML export and the report set logic call it
        return ImageIO.read(new ByteArrayInputStream(new ImageEncoder().renderImageToGif(image)));
    }

    @Test
    public void fewColoursAreKeptExactly() throws Exception {
        BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_ARGB);
        // Four opaque colours and one fully transparent one; (x*7+y*3)%5 mixes them so each row
        // and column holds several of them.
        int[] colors = { 0xFF123456, 0xFFFFFFFF, 0xFF000000, 0xFFAB0000, 0x00000000 };
        for (int y = 0; y < 23; y++)
            for (int x = 0; x < 37; x++)
                image.setRGB(x, y, colors[(x * 7 + y * 3) % colors.length]);
        BufferedImage read = encodeAndRead(image);
        assertEquals(37, read.getWidth());
        for (int y = 0; y < 23; y++)
            for (int x = 0; x < 37; x++) {
                int expected = image.getRGB(x, y);
                int actual = read.getRGB(x, y);
                // For a transparent pixel only the alpha is compared, since its colour bits need
                // not be kept.
                if ((expected >>> 24) == 0)
                    assertEquals(0, actual >>> 24);
                else
                    assertEquals(Integer.toHexString(expected), Integer.toHexString(actual));
            }
    }

    @Test
    public void manyColoursAreReduced() throws Exception {
        // Red and green step by 4 over 64 columns and rows, giving 4096 colours, far more than the
        // 256 entries a GIF palette holds.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
        BufferedImage read = encodeAndRead(image);
        for (int y = 0; y < 64; y += 9)
            for (int x = 0; x < 64; x += 9) {
                int a = image.getRGB(x, y), b = read.getRGB(x, y);
                // within the 3-3-2 steps
                assertEquals(true, Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) <= 37);
                assertEquals(true, Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) <= 37);
                assertEquals(true, Math.abs((a & 0xFF) - (b & 0xFF)) <= 85);
            }
    }

    @Test
    public void transparencyAfterManyColoursIsKept() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, y < 60 ? 0xFF000000 | (x * 4) << 16 | (y * 4) << 8 : 0);
        BufferedImage read = encodeAndRead(image);
        assertEquals(0, read.getRGB(10, 62) >>> 24);
        assertEquals(0xFF, read.getRGB(10, 10) >>> 24);
    }
}
