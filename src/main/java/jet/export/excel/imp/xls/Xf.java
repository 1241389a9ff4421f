package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * XF: an extended format, 20 bytes: font and format indexes, type and protection with the parent
 * XF, alignment and rotation, indent with the used-attribute flags, three border words and the
 * fill pattern colours.
 */
public class Xf extends Biff
{
	short font;
	short format;
	short typeProtection;
	short alignment;
	short indentAttributes;
	short borderLines;
	short borderColors;
	int borderDiagonal;
	short pattern;

	/** the default cell XF: font 0, format General, parent style XF 0 */
	public Xf()
	{
		this((short)0, (short)0, (short)0x0001, (short)0x0020, (short)0x0000, (short)0, (short)0, 0,
				(short)0x20C0);
	}

	public Xf(short font, short format, short typeProtection, short alignment,
			short indentAttributes, short borderLines, short borderColors, int borderDiagonal,
			short pattern)
	{
		this.font = font;
		this.format = format;
		this.typeProtection = typeProtection;
		this.alignment = alignment;
		this.indentAttributes = indentAttributes;
		this.borderLines = borderLines;
		this.borderColors = borderColors;
		this.borderDiagonal = borderDiagonal;
		this.pattern = pattern;
		// 20 bytes: seven shorts, the 4-byte diagonal word and the pattern short (14 + 4 + 2).
		length = 20;
	}

	/**
	 * Copies every record field, so the copy can be changed without touching xf.
	 */
	public Xf(Xf xf)
	{
		this(xf.font, xf.format, xf.typeProtection, xf.alignment, xf.indentAttributes,
				xf.borderLines, xf.borderColors, xf.borderDiagonal, xf.pattern);
	}

	/**
	 * Compares every field the record writes, so two XFs that compare the same write the same
	 * bytes. A null XF is never the same.
	 */
	public boolean isSame(Xf xf)
	{
		return xf != null && font == xf.font && format == xf.format
				&& typeProtection == xf.typeProtection && alignment == xf.alignment
				&& indentAttributes == xf.indentAttributes && borderLines == xf.borderLines
				&& borderColors == xf.borderColors && borderDiagonal == xf.borderDiagonal
				&& pattern == xf.pattern;
	}

	public int opcode()
	{
		return 0xE0;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, font);
		writeShort(out, format);
		writeShort(out, typeProtection);
		writeShort(out, alignment);
		writeShort(out, indentAttributes);
		writeShort(out, borderLines);
		writeShort(out, borderColors);
		writeInt(out, borderDiagonal);
		writeShort(out, pattern);
		return length + 4;
	}
}
