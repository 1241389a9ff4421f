/*
 * Builds the workbook's 56-entry color table and maps any 24-bit RGB color to a palette index
 * number. Callers register each color with registerColor. A color the table already knows marks
 * its slot as used, and a new color is recorded with a provisional number. merge then fits the new
 * colors in: into unused slots if there is room, or else by sending each one to the index of its
 * nearest default color, measured by hue, saturation and lightness. Once merge has to rearrange
 * the table it locks it. After that, getIndex answers lookups and output writes the 56 colors in
 * BGR order.
 */
package jet.report.xls;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

class Palette extends Biff implements ColorConstants
{
	public static final int DFCOLORCOUNT = 56;
	public static final int MINCELLSIZE = 48;
	
	/**
	 *  默认调色板颜色，以RGB格式保存，输出时转换为BGR
	 */
	int[] paletteColors = new int[]
	{
		0, 16777215, 16711680, 65280, 255,
		16776960, 16711935, 65535, 8388608, 32768,
		128, 8421376, 8388736, 32896, 12632256,
		8421504, 10066431, 14211288, 16777164, 15658734,
		6684774, 16744576, 26316, 13421823, 4941445,
		7449533, 12703467, 15003384, 5072195, 11228747,
		16513259, 16119260, 52479, 13434879, 13434828,
		16777113, 10079487, 16751052, 13408767, 16764057,
		3368703, 3394764, 10079232, 16763904, 16750848,
		16737792, 6710937, 9868950, 13158, 3381606,
		13056, 3355392, 10040064, 10040166, 3355545,
		3355443
	};

	/**
	 *  表示该颜色序号是否被使用
	 */
	boolean[] usedSlots = new boolean[DFCOLORCOUNT];
	/**
	 * Keys are masked RGB values boxed as Integer. Before merge the table holds the default colors
	 * plus each newly registered one.
	 */
	Hashtable colorIndexes = new Hashtable();

	/**
	 * The record body is a 2-byte count plus 4 bytes per color, 2 + 56 * 4 = 226 bytes. Slot i
	 * gets number i + 8. Slots 0 and 1 start out marked used, so merge never reassigns them.
	 */
	public Palette()
	{
		super.length = 2 + DFCOLORCOUNT * 4;
		int i = paletteColors.length;
		while (--i >= 2)
			this.colorIndexes.put(new Integer(paletteColors[i]),
					new ColorIndex(i + 8, paletteColors[i]));
		this.colorIndexes.put(new Integer(paletteColors[1]), new ColorIndex(9,
				paletteColors[1]));
		this.colorIndexes.put(new Integer(paletteColors[0]), new ColorIndex(8,
				paletteColors[0]));
		this.usedSlots[0] = true;
		this.usedSlots[1] = true;
	}

	public final int opcode()
	{
		return 146;
	}
	
	/**
	 * Reads paletteColors as they stand, so slots that merge has reassigned are written with their
	 * new colors.
	 */
	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out,(short) DFCOLORCOUNT);
		for (int i = 0; i < DFCOLORCOUNT; i++)
			writeInt(out, swapRedBlue(this.paletteColors[i]));
		return this.length + 4;
	}

	/**
	 * Exchanges the low and high bytes and keeps the middle one, e.g. 0x123456 becomes 0x563412.
	 */
	int swapRedBlue(int color)
	{
		return ((color & 255) << 16) | ((color & 65280) | ((color & 16711680) >> 16));
	}
	
	public int getColor(int r, int g, int b)
	{
		return ((r & 255) << 16 | (g & 255) << 8 | (b & 255) << 0);
	}
	
	public int getRed(int color)
	{
		return (color >> 16) & 0xff;
	}
	
	public int getGreen(int color)
	{
		return (color >> 8) & 0xff;
	}
	
	public int getBlue(int color)
	{
		return (color >> 0) & 0xff;
	}

	/**
	 * Scales hue, saturation and brightness from 0..1 to 0..240 with rounding. It packs hue in
	 * bits 16-23, brightness in bits 8-15 and saturation in bits 0-7; pure red (255, 0, 0) gives
	 * 0x00F0F0.
	 */
	public int RGBtoHBS(int rgb)
	{
		int r = getRed(rgb);
		int g = getGreen(rgb);
		int b = getBlue(rgb);
		float[] hsb = Color.RGBtoHSB(r, g, b, new float[3]);
		int h = (int) (hsb[0] * 240.0F + 0.5D);
		int s = (int) (hsb[1] * 240.0F + 0.5D);
		int l = (int) (hsb[2] * 240.0F + 0.5D);
		return ((h & 0xFF) << 16 | (l & 0xFF) << 8 | (s & 0xFF) << 0);
	}
	
	int redComponent(int color)
	{
		return (color >> 16) & 0xFF;
	}
	
	int greenComponent(int color)
	{
		return (color >> 8) & 0xFF;
	}
	
	int blueComponent(int color)
	{
		return (color >> 0) & 0xFF;
	}
	
	/**
	 * Unpacks in the same byte order RGBtoHBS uses. It shifts each value down by 0.5 before
	 * dividing by 240, and masks off the alpha byte that Color.HSBtoRGB sets.
	 */
	public int HBStoRGB(int HBS)
	{
		int h = redComponent(HBS);
		int b = greenComponent(HBS);
		int s = blueComponent(HBS);
		int rgb = Color.HSBtoRGB((h - 0.5F) / 240.0F, (s - 0.5F) / 240.0F, (b - 0.5F) / 240.0F);
		return (rgb & 0xFFFFFF);
	}
	
	int getIndex(int color)
	{
		PaletteColorIndex i = (PaletteColorIndex)this.colorIndexes.get(new Integer(color & 16777215));
		return i.paletteIndex;
	}
	
	/**
	 * A color seen for the first time gets 18 plus the current entry count, so each new color gets
	 * a higher number than the last. A known color marks its slot used only when its number lies
	 * within the 56 slots.
	 */
	void registerColor(int color)
	{
		// 颜色索引表锁定后不再登记新颜色
		if(locked)
			return;
		color &= 0xFFFFFF;
		ColorIndex index = (ColorIndex) this.colorIndexes.get(new Integer(color));
		if (index == null)
		{
			index = new ColorIndex(18 + this.colorIndexes.size(), color);
			this.colorIndexes.put(new Integer(color), index);
		}
		else
		{
			if (index.paletteIndex - 8 < DFCOLORCOUNT)
				this.usedSlots[(index.paletteIndex - 8)] = true;
		}
	}

	private int countUnusedSlots()
	{
		int count = 0;
		for (int i = 0; i < DFCOLORCOUNT; i++)
			count += (this.usedSlots[i] == false) ? 1 : 0;
		return count;
	}
	
	private boolean locked = false;
	
	/**
	 * Returns true without touching the table while it holds at most 56 entries. A second call
	 * after locking returns false.
	 */
	boolean merge()
	{
		if(locked)
			return false;
		if (this.colorIndexes.size() <= DFCOLORCOUNT)
			return true;
		locked = true;
		int unusedColors = countUnusedSlots();
		// Enough room, e.g. 60 entries with 10 unused slots gives 50 <= 56. Used default colors
		// are set aside and unused ones are dropped, so only the new colors remain as keys.
		if (this.colorIndexes.size() - unusedColors <= DFCOLORCOUNT)
		{
			Hashtable usedColorsTable = new Hashtable();
			Object colorInt;
			for (int i = 0; i < DFCOLORCOUNT; i++)
			{
				colorInt = new Integer(this.paletteColors[i]);
				if (this.usedSlots[i])
					usedColorsTable.put(colorInt, this.colorIndexes.remove(colorInt));
				else
					this.colorIndexes.remove(colorInt);
			}
			Enumeration colorsLeft = this.colorIndexes.keys();
			int j = DFCOLORCOUNT - 1;
			// New colors fill unused slots from slot 55 downward, in the Hashtable's unspecified
			// key order. Used defaults are then put back with their original numbers.
			while ((j >= 0) && (colorsLeft.hasMoreElements()))
			{
				if (!this.usedSlots[j])
				{
					Integer co = (Integer) colorsLeft.nextElement();
					this.colorIndexes.put(co, new PaletteColorIndex(j + 8));
					this.paletteColors[j] = co.intValue();
				}
				j--;
			}
			this.colorIndexes.putAll(usedColorsTable);
		}
		else
		{
			Hashtable usedColorsTable = new Hashtable();
			Hashtable unusedColorsTable = new Hashtable();
			Object colorInt;
			for (int i = 0; i < DFCOLORCOUNT; i++)
			{
				colorInt = new Integer(this.paletteColors[i]);
				if (this.usedSlots[i])
					usedColorsTable.put(colorInt, this.colorIndexes.remove(colorInt));
				else
				{
					unusedColorsTable.put(colorInt, this.colorIndexes.remove(colorInt));
				}
			}
			Hashtable notUsedColorsTable = new Hashtable();
			notUsedColorsTable.putAll(this.colorIndexes);
			this.colorIndexes.clear();

			Enumeration colorsLeft = notUsedColorsTable.keys();
			Vector usedColorDistances = new Vector();
			Hashtable distanceColors = new Hashtable();
			// For each new color, finds its smallest distance to any default color. Through
			// colorDistance this also records that closest color in its ColorIndex.
			while (colorsLeft.hasMoreElements())
			{
				Object co = colorsLeft.nextElement();
				ColorIndex ci = (ColorIndex) notUsedColorsTable.get(co);
				float minDistance = Float.MAX_VALUE;
				Enumeration colorsUsed = usedColorsTable.keys();
				while (colorsUsed.hasMoreElements())
				{
					Object ck = colorsUsed.nextElement();
					if (co.equals(ck) != true)
					{
						float distance = colorDistance(ci, (ColorIndex) usedColorsTable.get(ck));
						if (distance < minDistance)
							minDistance = distance;
					}
				}
				colorsUsed = unusedColorsTable.keys();
				while (colorsUsed.hasMoreElements())
				{
					Object ck = colorsUsed.nextElement();
					if (co.equals(ck) != true)
					{
						float distance = colorDistance(ci, (ColorIndex) unusedColorsTable.get(ck));
						if (distance < minDistance)
							minDistance = distance;
					}
				}
				// Keeps usedColorDistances sorted ascending: inserting 0.2 into [0.1, 0.3] gives
				// [0.1, 0.2, 0.3]. Colors with equal distance share one list in distanceColors.
				int index = 0;
				while ((index < usedColorDistances.size()) && !(minDistance <= ((Float)usedColorDistances.get(index)).floatValue()))
					index++;
				Float distance = new Float(minDistance);
				usedColorDistances.insertElementAt(distance, index);
				ArrayList checkColors;
				if (distanceColors.containsKey(distance))
					checkColors = (ArrayList) distanceColors.get(distance);
				else
					checkColors = new ArrayList();
				checkColors.add(co);
				distanceColors.put(distance, checkColors);
			}

			this.colorIndexes.putAll(usedColorsTable);
			int distanceIndex = 0;
			int slotsLeft = unusedColorsTable.size();
			// Merges new colors in order of increasing distance until the rest fit into slotsLeft
			// free slots.
			while (notUsedColorsTable.size() > slotsLeft)
			{
				Object distanceKey = usedColorDistances.get(distanceIndex);
				distanceIndex++;
				// A repeated distance appears more than once in usedColorDistances, but its list
				// is removed on first use, so later copies are skipped.
				if (distanceColors.containsKey(distanceKey))
				{
					ArrayList checkColors = (ArrayList) distanceColors.remove(distanceKey);
					for (int i = 0; i < checkColors.size(); i++)
					{
						Object colorKey = checkColors.get(i);
						ColorIndex colorIndex = (ColorIndex) notUsedColorsTable.remove(colorKey);
						Integer refKey = new Integer(colorIndex.getClosestRgb());
						PaletteColorIndex refColor;
						// If the closest color is in the main table, the new color shares its
						// index. Otherwise the closest color is an unused default whose slot now
						// becomes used, which lowers slotsLeft once per slot.
						if (this.colorIndexes.containsKey(refKey) == true)
						{
							refColor = (PaletteColorIndex) this.colorIndexes.get(refKey);
							this.colorIndexes.put(colorKey, new PaletteColorIndex(refColor.paletteIndex));
						}
						else
						{
							if (unusedColorsTable.containsKey(refKey) != true)
								System.out.println("(" + colorIndex.getRgb() + ")rf(" + colorIndex.getClosestRgb() + ")");
							refColor = (PaletteColorIndex) unusedColorsTable.get(refKey);
							this.colorIndexes.put(colorKey, new PaletteColorIndex(refColor.paletteIndex));
							int slot = refColor.paletteIndex - 8;
							if (!this.usedSlots[slot])
								slotsLeft--;
							if (slotsLeft < 0)
								slotsLeft = 0;
							this.usedSlots[slot] = true;
						}
					}
				}
			}

			colorsLeft = notUsedColorsTable.keys();
			int j = DFCOLORCOUNT - 1;
			while ((j >= 0) && (colorsLeft.hasMoreElements()))
			{
				if (!this.usedSlots[j])
				{
					Integer co = (Integer) colorsLeft.nextElement();
					this.colorIndexes.put(co, new PaletteColorIndex(j + 8));
					this.paletteColors[j] = co.intValue();
				}
				j--;
			}
			notUsedColorsTable.clear();
		}
		return true;
	}

	/**
	 * Buckets each component by dividing by 5. The value 240 maps to 47 rather than 48, so inputs
	 * 0..240 stay within 0..47; 100 gives 20.
	 */
	void index(int rgb, int[] ret)
	{
		int r = redComponent(rgb);
		int g = greenComponent(rgb);
		int b = blueComponent(rgb);
		
		ret[0] = (r == 240 ? 47 : r / 5);
		ret[1] = (g == 240 ? 47 : g / 5);
		ret[2] = (b == 240 ? 47 : b / 5);
	}

	/**
	 * Euclidean distance over hue, saturation and lightness, with the hue difference wrapped past
	 * 0.4: hues 0.05 and 0.75 differ by 0.8 - 0.7 = 0.1. It also records cb's RGB as ca's closest
	 * color when the distance beats ca's stored minimum, which merge reads through getClosestRgb.
	 */
	private float colorDistance(ColorIndex ca, ColorIndex cb)
	{
		float m = ca.getHue() - cb.getHue();
		if (m < 0.0F)
			m = -m;
		if (m > 0.4D)
			m = (float) (0.8D - m);
		m *= m;
		float n = ca.getSaturation() - cb.getSaturation();
		n *= n;
		float o = ca.getLightness() - cb.getLightness();
		o *= o;
		float distance = (float) Math.sqrt(m + n + o);
		if (ca.getMinDistance() > distance)
			ca.setMinDistance(distance, cb.getRgb());
		return distance;
	}
}
