package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * FONT: height in twentieths of a point, italic and strikeout flags, palette colour, weight
 * (400 normal, 700 bold), super/subscript, underline, family, character set and name.
 */
public class BFont extends Biff
{
	/**
	 * In twentieths of a point: 200 is 10 points.
	 */
	short height = 200;
	short options;
	short color = 0x7FFF;
	short weight = 400;
	short escapement;
	byte underline;
	byte family;
	byte charset;
	String name = "Arial";
	/** a unique font is never shared with an equal one while the font table has room */
	public boolean unique;

	public BFont()
	{
		setLength();
	}

	public BFont(BFont font)
	{
		height = font.height;
		options = font.options;
		color = font.color;
		weight = font.weight;
		escapement = font.escapement;
		underline = font.underline;
		family = font.family;
		charset = font.charset;
		name = font.name;
		unique = font.unique;
		// The length is recomputed rather than copied, since it derives from the name.
		setLength();
	}

	public short getHeight()
	{
		return height;
	}

	void setLength()
	{
		// 16 fixed bytes plus the name, two bytes a character when it is wide: "Arial" gives 16 +
		// 5 = 21. Call this again whenever name changes, or the length disagrees with the bytes
		// output writes.
		length = 16 + name.length() * (isWide() ? 2 : 1);
	}

	private boolean isWide()
	{
		// One character above 0xFF makes the whole name two bytes per character.
		for (int i = 0; i < name.length(); i++)
			if (name.charAt(i) > 0xFF)
				return true;
		return false;
	}

	/**
	 * loose compares only name, height and weight, as used once the font table is full.
	 */
	public boolean isSame(BFont font, boolean loose)
	{
		if (font == null)
			return false;
		// Height, weight and name always have to match, even for a loose match.
		if (height != font.height || weight != font.weight || !name.equals(font.name))
			return false;
		if (loose)
			return true;
		return options == font.options && color == font.color && escapement == font.escapement
				&& underline == font.underline && family == font.family && charset == font.charset;
	}

	public int opcode()
	{
		return 0x31;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, height);
		writeShort(out, options);
		writeShort(out, color);
		writeShort(out, weight);
		writeShort(out, escapement);
		out.writeByte(underline);
		out.writeByte(family);
		out.writeByte(charset);
		// This zero byte keeps the fixed part at 16 bytes, as setLength counts it.
		out.writeByte(0);
		boolean wide = isWide();
		out.writeByte((byte)name.length());
		out.writeByte(wide ? 1 : 0);
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// The low byte comes first; without the wide flag every character fits in one byte.
			out.writeByte((byte)c);
			if (wide)
				out.writeByte((byte)(c >> 8));
		}
		// The body length plus 4: for "Arial" 21 + 4 = 25.
		return length + 4;
	}
}
