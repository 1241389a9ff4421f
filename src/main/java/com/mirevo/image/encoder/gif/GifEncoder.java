package com.mirevo.image.encoder.gif;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an image as a GIF89a file with one frame. An image of at most 256 colours keeps them
 * exactly; one with more is reduced to 3 bits of red, 3 of green and 2 of blue. Fully transparent
 * pixels become the transparent colour.
 */
public class GifEncoder
{
    private BufferedImage image;

    public GifEncoder(BufferedImage image)
    {
        this.image = image;
    }

    public void encode(OutputStream os) throws IOException
    {
        int width = image.getWidth();
        int height = image.getHeight();
        // Pixels are in default ARGB, row after row, with width as the scan size.
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);

        // build the palette: exact colours when they fit, else 3-3-2 reduction
        Map colors = new HashMap();
        boolean transparent = false;
        boolean exact = true;
        for (int i = 0; i < argb.length; i++)
        {
            if ((argb[i] >>> 24) == 0)
            {
                transparent = true;
                continue;
            }
            Integer rgb = new Integer(argb[i] & 0xFFFFFF);
            if (exact && !colors.containsKey(rgb))
            {
                // Once a transparent pixel has been seen, one palette slot is kept back for it, so
                // only 255 colours fit.
                if (colors.size() >= (transparent ? 255 : 256))
                {
                    exact = false;
                    // From here on, the loop only looks for transparent pixels.
                    continue;
                }
                colors.put(rgb, null);
            }
        }
        // A transparent pixel found after 256 colours were already collected leaves no free slot.
        if (exact && transparent && colors.size() > 255)
            exact = false;

        int[] palette = new int[256];
        int count;
        if (exact)
        {
            count = 0;
            for (java.util.Iterator it = colors.keySet().iterator(); it.hasNext();)
            {
                Integer rgb = (Integer) it.next();
                // Each map value becomes the colour's palette index. The HashMap order is
                // arbitrary, but each index stays consistent with its entry.
                colors.put(rgb, new Integer(count));
                palette[count++] = rgb.intValue();
            }
        }
        else
        {
            for (int i = 0; i < 256; i++)
            {
                // The index bits are rrrgggbb. For example, 0xFF gives r=7, g=7, b=3, which is
                // white, and 0 gives black.
                int r = (i >> 5) & 7, g = (i >> 2) & 7, b = i & 3;
                palette[i] = ((r * 255 / 7) << 16) | ((g * 255 / 7) << 8) | (b * 255 / 3);
            }
            count = 256;
        }
        int transparentIndex = -1;
        if (transparent)
        {
            if (exact)
                transparentIndex = count++;
            else
                // the darkest blue-less entry is given up for transparency
                transparentIndex = 0;
        }
        // This is the smallest depth with 2^depth >= count, and at least 1. A count of 5 gives 3
        // (8 entries), and 256 gives 8.
        int colorDepth = 1;
        while ((1 << colorDepth) < Math.max(2, count))
            colorDepth++;

        byte[] pixels = new byte[argb.length];
        for (int i = 0; i < argb.length; i++)
        {
            int p = argb[i];
            int index;
            if ((p >>> 24) == 0)
                index = transparentIndex;
            else if (exact)
                index = ((Integer) colors.get(new Integer(p & 0xFFFFFF))).intValue();
            else
            {
                // This takes the top 3 bits of red and green and the top 2 of blue. For example,
                // 0xFF8040 gives 7<<5 | 4<<2 | 1 = 0xF1.
                index = (((p >> 21) & 7) << 5) | (((p >> 13) & 7) << 2) | ((p >> 6) & 3);
                // Opaque black would collide with the transparent entry 0, so it moves to entry 4,
                // which is rgb 0,36,0.
                if (index == transparentIndex)
                    index = 1 << 2;
            }
            pixels[i] = (byte) index;
        }

        // header and logical screen descriptor with a global colour table
        os.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a' });
        writeShort(os, width);
        writeShort(os, height);
        // 0x80 flags a global table. Colour resolution and table size are both depth-1, so the
        // table holds 2^depth entries. Depth 8 gives 0xF7.
        os.write(0x80 | ((colorDepth - 1) << 4) | (colorDepth - 1));
        // The background colour index is 0. The pixel aspect ratio of 0 means no aspect is given.
        os.write(0);
        os.write(0);
        // Slots past count are still zero, so they are written as black.
        for (int i = 0; i < (1 << colorDepth); i++)
        {
            os.write((palette[i] >> 16) & 0xFF);
            os.write((palette[i] >> 8) & 0xFF);
            os.write(palette[i] & 0xFF);
        }
        if (transparentIndex >= 0)
        {
            // graphic control extension naming the transparent colour
            os.write(new byte[] { 0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex, 0 });
        }
        // image descriptor, no local colour table, not interlaced
        os.write(0x2C);
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, width);
        writeShort(os, height);
        os.write(0);
        new LZWEncoder(width, height, pixels, colorDepth).encodeData(os);
        // trailer
        os.write(0x3B);
        os.flush();
    }

    /**
     * Low byte first. Values above 65535 lose their high bits.
     */
    private static void writeShort(OutputStream os, int value) throws IOException
    {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }
}
