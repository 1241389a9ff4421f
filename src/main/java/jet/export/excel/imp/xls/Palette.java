/*
 * Builds the PALETTE record and maps each RGB color to a palette index, where slot i of the
 * 56-entry paletteColors table has index i + 8. markUsed marks known palette slots as used and
 * gives new colors provisional indexes; merge then fits everything into the 56 slots by writing
 * extra colors into unused slots and, when there are too many, folding the colors nearest to
 * palette entries onto those entries. getIndex reads the resulting mapping and output writes the
 * table in BGR order.
 */
package jet.export.excel.imp.xls;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import util.RandomAccessStream;

class Palette extends Biff implements ColorConstants {

    public static final int DFCOLORCOUNT = 56;
    public static final int MINCELLSIZE = 48;
    /**
     * Colors as 0xRRGGBB ints; merge may overwrite unused slots with extra colors, and output
     * writes whatever the table holds at that point.
     */
    int paletteColors[] = { 0, 16777215, 16711680, 65280, 255, 16776960,
            16711935, 65535, 8388608, 32768, 128, 8421376, 8388736, 32896,
            12632256, 8421504, 10066431, 14211288, 16777164, 15658734,
            6684774, 16744576, 26316, 13421823, 4941445, 7449533, 12703467,
            15003384, 5072195, 11228747, 16513259, 16119260, 52479, 13434879,
            13434828, 16777113, 10079487, 16751052, 13408767, 16764057,
            3368703, 3394764, 10079232, 16763904, 16750848, 16737792,
            6710937, 9868950, 13158, 3381606, 13056, 3355392, 10040064,
            10040166, 3355545, 3355443 };
    /**
     * Parallel to paletteColors; merge only writes new colors into slots still false here.
     */
    boolean usedSlots[] = new boolean[paletteColors.length];
    /**
     * Keys are Integer rgb values; each value carries the paletteIndex that getIndex returns.
     */
    Hashtable colorIndexes = new Hashtable();

    public Palette() {
        // 2 bytes for the color count plus 4 per color: 226 for 56 colors.
        length = 2 + 4 * paletteColors.length;// all 56 colors in biff8
                                              // (contained in bytes 4-228)

        // register the palette colors, palette indexes start at 8
        for (int i = paletteColors.length; --i >= 2;)// start from the end
        {
            // Going from the end down means that if an rgb value repeats in the table, the entry
            // for its lowest slot is the one kept, since that put comes last.
            colorIndexes.put(new Integer(paletteColors[i]), new ColorIndex(i + 8, paletteColors[i]));
        }
        colorIndexes.put(new Integer(paletteColors[1]), new ColorIndex(9, paletteColors[1]));// put
                                                                            // indices
                                                                            // 0
                                                                            // and
                                                                            // 1 at
                                                                            // the
                                                                            // end
        colorIndexes.put(new Integer(paletteColors[0]), new ColorIndex(8, paletteColors[0]));

        // first two color always used
        usedSlots[0] = true;
        usedSlots[1] = true;
    }

    @Override
    public final int opcode() {
        // PALETTE record
        return 146;
    }

    @Override
    public int output(RandomAccessStream data) throws IOException {
        super.output(data);
        writeShort(data, (short) paletteColors.length);
        for (int i = 0; i < paletteColors.length; i++) {
            writeInt(data, toBgr(paletteColors[i]));
        }

        // Returns length + 4, which is 230 for 56 colors.
        return length + 4;
    }

    // convert rgb to bgr
    int toBgr(int color) {
        // Swaps the low and high bytes: 0x123456 becomes 0x563412; the middle byte stays.
        return ((color & 0xff) << 16) | (color & 0x00ff00)
                | ((color & 0xff0000) >> 16);
    }

    public int getColor(int red, int green, int blue) {
        return ((red & 0xff) << 16) | ((green & 0xff) << 8)
                | ((blue & 0xff) << 0);
    }

    public int getRed(int color) {
        return ((color >> 16) & 0xff);
    }

    public int getGreen(int color) {
        return ((color >> 8) & 0xff);
    }

    public int getBlue(int color) {
        return ((color >> 0) & 0xff);
    }

    public int RGBtoHBS(int color) {
        // Scales hue, saturation and brightness from 0..1 to 0..240 with rounding and packs hue in
        // bits 16-23, brightness in bits 8-15 and saturation in bits 0-7; the locals b and s hold
        // saturation and brightness respectively.
        float[] hsb = Color.RGBtoHSB(getRed(color), getGreen(color),
                getBlue(color), new float[3]);
        int h = (int) (hsb[0] * (240.0f) + 0.5);
        int b = (int) (hsb[1] * (240.0f) + 0.5);
        int s = (int) (hsb[2] * (240.0f) + 0.5);

        return ((h & 0xff) << 16) | ((s & 0xff) << 8) | ((b & 0xff) << 0);
    }

    int redOf(int hsb) {
        return (hsb >> 16) & 0xff;
    }

    int greenOf(int hsb) {
        return (hsb >> 8) & 0xff;
    }

    int blueOf(int hsb) {
        return (hsb >> 0) & 0xff;
    }

    public int HBStoRGB(int color) {
        // Unpacks with the same layout RGBtoHBS packs, so redOf yields hue, greenOf brightness and
        // blueOf saturation; the alpha byte from Color.HSBtoRGB is masked off.
        float hue = (redOf(color) - 0.5f) / 240.0f;
        float sat = (blueOf(color) - 0.5f) / 240.0f;
        float bri = (greenOf(color) - 0.5f) / 240.0f;

        int rgb = Color.HSBtoRGB(hue, sat, bri);
        return rgb & 0x00ffffff;
    }

    int getIndex(int rgb) {
        // An rgb never registered makes get return null, so this throws NullPointerException.
        return ((PaletteColorIndex) colorIndexes.get(new Integer(rgb))).paletteIndex;
    }

    void markUsed(int rgb) {
        // Once merge has handled an overflow, markUsed does nothing, so colors must be registered
        // before that.
        if (full)
            return;

        ColorIndex p = (ColorIndex) colorIndexes.get(new Integer(rgb));
        if (p == null) {
            // A new color gets a provisional index of the current map size plus 18; with 60
            // entries it gets 78.
            int skIndex = colorIndexes.size() + 18;
            colorIndexes.put(new Integer(rgb), new ColorIndex(skIndex, rgb));
        } else {
            // Indexes of 64 or more fall outside usedSlots and are ignored.
            int colorIndex = p.paletteIndex - 8;

            if (colorIndex < paletteColors.length) {
                usedSlots[colorIndex] = true;
            }
        }
    }

    private int countUnused() {
        int count = 0;
        for (int i = 0; i < paletteColors.length; i++) {
            count += usedSlots[i] ? 0 : 1;
        }

        return count;
    }

    private boolean full = false;

    /**
     * Only a call finding more than 56 entries does work; it sets full, so later calls return
     * false and markUsed stops. A call with 56 or fewer entries changes nothing, leaves full unset
     * and returns true.
     */
    boolean merge() {
        if (full)
            return false;

        if (colorIndexes.size() > DFCOLORCOUNT)// color table overflow
        {
            // step 1: count number of unused colors
            full = true;
            int unusedCount = countUnused();

            // Example: 70 entries with 10 unused slots leave 60 needed colors, above 56, so extras
            // must share slots; with 20 unused slots only 50 are needed and extras just take free
            // slots.
            if (colorIndexes.size() - unusedCount > DFCOLORCOUNT)// still too
                                                                 // many used
                                                                 // colors
            {
                // step 2: split colorIndexes in to used and unused colors
                Hashtable usedColors = new Hashtable();
                Hashtable unusedColors = new Hashtable();
                // Every palette color, used or not, is moved out of colorIndexes, leaving only the
                // extra colors there.
                for (int i = 0; i < paletteColors.length; i++) {
                    Integer rgb = new Integer(paletteColors[i]);
                    if (usedSlots[i]) {// used slot
                        usedColors.put(rgb, colorIndexes.remove(rgb));
                    } else {
                        unusedColors.put(rgb, colorIndexes.remove(rgb));
                    }
                }

                // step 3: get the smallest distance between each remaining
                // color and the palette colors
                // put the results in a sorted vector and hash table
                Hashtable remainingColors = new Hashtable();
                remainingColors.putAll(colorIndexes);
                colorIndexes.clear();
                Enumeration e = remainingColors.keys();
                Vector distance = new Vector();
                Hashtable distanceIndex = new Hashtable();
                while (e.hasMoreElements()) {
                    // For each extra color, the smallest distance to any palette color is found;
                    // colorDistance also stores the nearest palette rgb on that color, read later
                    // by getClosestRgb.
                    Object key = e.nextElement();
                    ColorIndex pci = (ColorIndex) remainingColors.get(key);

                    // get closest distance
                    float minimumDistance = Float.MAX_VALUE;

                    Enumeration k = usedColors.keys();
                    while (k.hasMoreElements()) {
                        Object uk = k.nextElement();
                        if (!key.equals(uk)) {
                            float d = colorDistance(pci,
                                    (ColorIndex) usedColors.get(uk));
                            if (d < minimumDistance)
                                minimumDistance = d;
                        }
                    }

                    k = unusedColors.keys();
                    while (k.hasMoreElements()) {
                        Object uk = k.nextElement();
                        if (!key.equals(uk)) {
                            float d = colorDistance(pci,
                                    (ColorIndex) unusedColors.get(uk));
                            if (d < minimumDistance)
                                minimumDistance = d;
                        }
                    }

                    // insert into vector appropriate distance
                    int pos = 0;
                    // Insertion keeps distance sorted ascending; equal distances each get a vector
                    // entry but share one list in distanceIndex.
                    for (; pos < distance.size()
                            && !(minimumDistance <= ((Float) distance.get(pos))); pos++)
                        ;
                    Float minimal = new Float(minimumDistance);
                    distance.insertElementAt(minimal, pos);
                    // group the colors by their minimum distance
                    ArrayList al;
                    if (distanceIndex.containsKey(minimal)) {
                        al = (ArrayList) distanceIndex.get(minimal);
                    } else {
                        al = new ArrayList();
                    }
                    al.add(key);
                    distanceIndex.put(minimal, al);
                }

                // step 5: copy used colors in to the colorIndexes
                colorIndexes.putAll(usedColors);
                // vector index
                int index = 0;
                // count is the number of free palette slots; extras are folded onto palette
                // colors, smallest distance first, until those left can each take a free slot.
                int count = unusedColors.size();
                // map remaining colors
                while (remainingColors.size() > count) {
                    Object md = distance.get(index);
                    index++;
                    // A repeated distance finds its list already removed on the second visit,
                    // which containsKey skips.
                    if (distanceIndex.containsKey(md)) {
                        ArrayList pal = (ArrayList) distanceIndex.remove(md);

                        for (int j = 0; j < pal.size(); j++) {
                            Object md2 = pal.get(j);
                            ColorIndex pci = (ColorIndex) remainingColors
                                    .remove(md2);
                            Integer rgb = new Integer(pci.getClosestRgb());
                            if (colorIndexes.containsKey(rgb))// palette
                                                              // collision, use
                                                              // the
                                                              // same color
                                                              // already used
                            {
                                colorIndexes.put(md2,
                                        new PaletteColorIndex(
                                                ((PaletteColorIndex) colorIndexes
                                                        .get(rgb)).paletteIndex));
                            } else {
                                // The nearest color is an unused palette entry: the extra color
                                // and that entry both take its index, the slot becomes used, and
                                // one free slot fewer remains.
                                int value = ((PaletteColorIndex) unusedColors
                                        .get(rgb)).paletteIndex;
                                colorIndexes.put(md2, new PaletteColorIndex(
                                        value));
                                colorIndexes.put(rgb, new PaletteColorIndex(
                                        value));
                                int index2 = value - 8;
                                count--;
                                if (count < 0)
                                    count = 0;
                                usedSlots[index2] = true;
                            }
                        }

                    }
                }

                // step6: put the colors still left into the free slots
                Enumeration k2 = remainingColors.keys();
                // Remaining extras fill still-free slots from 55 downward, replacing paletteColors
                // there so output writes them.
                for (int i = 55; i >= 0; i--) {
                    if (!usedSlots[i]) {
                        if (k2.hasMoreElements()) {
                            Integer rgb = (Integer) k2.nextElement();
                            colorIndexes.put(rgb, new PaletteColorIndex(8
                                    + i));
                            paletteColors[i] = rgb;
                        } else {
                            break;
                        }
                    }
                }
                remainingColors.clear();
            } else {// Part of the palette is unused, fill it with: (*used)
                    // colors first then all unused colors
                Hashtable usedColors = new Hashtable();
                // Used palette colors are set aside and unused ones dropped, leaving the extra
                // colors as the only keys; they then take unused slots from 55 downward before the
                // used colors are put back.
                for (int i = 0; i < paletteColors.length; i++) {
                    Integer rgb = new Integer(paletteColors[i]);

                    if (usedSlots[i]) {// used slot
                        usedColors.put(rgb, colorIndexes.remove(rgb));
                    } else {
                        colorIndexes.remove(rgb);
                    }
                }

                Enumeration k = colorIndexes.keys();
                for (int i = 55; i >= 0; i--) {
                    if (!usedSlots[i]) {
                        if (k.hasMoreElements()) {
                            Integer rgb = (Integer) k.nextElement();
                            colorIndexes.put(rgb, new PaletteColorIndex(8
                                    + i));
                            paletteColors[i] = rgb;
                        } else {
                            break;
                        }
                    }
                }

                colorIndexes.putAll(usedColors);
            }

            return true;
        } else {// nothing has changed
            return true;
        }
    }

    void index(int rgb, int[] index) {// converts rgb to reduced 0-47 range
                                      // indices
        index[0] = (redOf(rgb) == 240) ? 47 : redOf(rgb) / 5;
        index[1] = (greenOf(rgb) == 240) ? 47 : greenOf(rgb) / 5;
        index[2] = (blueOf(rgb) == 240) ? 47 : blueOf(rgb) / 5;
    }

    private float colorDistance(ColorIndex first, ColorIndex second) {
        // Euclidean distance over hue, lightness and saturation, with the hue difference taken
        // around a circle of length 0.8: hues 0.1 and 0.7 differ by 0.6, counted as 0.2. It also
        // records on first the smallest distance so far and the rgb of second that gave it.
        float h = first.getHue() - second.getHue();

        // use the shorter side of the hue circle
        if (h < 0)
            h = -h;
        float rh = (h > 0.4) ? (float) (0.8 - h) : h;
        rh *= rh;

        float l = first.getLightness() - second.getLightness();
        l *= l;
        float s = first.getSaturation() - second.getSaturation();
        s *= s;
        float distance = (float) Math.sqrt(rh + l + s);

        if (first.getMinDistance() > distance)
            first.setMinDistance(distance, second.getRgb());// record the smallest distance as
                                    // well as the color

        return distance;
    }

}
