/*
 * Wraps the output of LZWEncoder in a minimal GIF built by hand and decodes it with ImageIO,
 * checking that every pixel index comes back. The pixel data mixes runs with pseudo-random bytes.
 */
package com.mirevo.image.encoder.gif;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LZWEncoderTest {

    /** Wraps the encoded data in a GIF with a 256-grey palette and lets ImageIO decode it. */
    private static BufferedImage roundTrip(int w, int h, byte[] pixels) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        // Width and height are written low byte first, as GIF requires.
        out.write(new byte[] {(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            out.write(i);
            out.write(i);
            out.write(i);
        }
        // 0x2C starts the image descriptor at origin 0,0, and 0x3B after the data ends the file.
        out.write(new byte[] {0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0});
        new LZWEncoder(w, h, pixels, 8).encodeData(out);
        out.write(0x3B);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void encodedPixelsDecodeBack() throws Exception {
        int w = 97, h = 83;
        byte[] pixels = new byte[w * h];
        long seed = 17;
        for (int i = 0; i < pixels.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // runs and noise both, so the code table fills and is cleared
            pixels[i] = (byte) (i % 7 == 0 ? (seed >>> 56) : (i / 50));
        }
        BufferedImage image = roundTrip(w, h, pixels);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                assertEquals(pixels[y * w + x] & 0xFF, image.getRGB(x, y) & 0xFF);
    }
}
