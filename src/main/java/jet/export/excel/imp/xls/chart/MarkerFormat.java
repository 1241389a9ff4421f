/*
 * Serializes a marker format record of two int colours, four shorts and an int size, so 8 + 8 + 4
 * = 20 bytes. It also lets callers toggle the automatic-colour bit without touching the other
 * option bits.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * MARKERFORMAT: foreground and background colours (RGB), marker type, options, their palette indexes and the marker size in twips.
 */
public class MarkerFormat extends Biff
{
	public int foreColor;
	public int backColor;
	public short type;
	public short options;
	public short foreIndex;
	public short backIndex;
	public int size;

	public MarkerFormat()
	{
		length = 20;
	}

	public MarkerFormat(int foreColor, int backColor, short type, short options, short foreIndex, short backIndex, int size)
	{
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.type = type;
		this.options = options;
		this.foreIndex = foreIndex;
		this.backIndex = backIndex;
		this.size = size;
		length = 20;
	}

	/** automatic: the marker takes the colours Excel picks */
	public void setAutoColor(boolean auto)
	{
		// Sets or clears only bit 0 of options. With options at 0x0004, true gives 0x0005 and
		// false leaves 0x0004, and the cast back to short keeps the low 16 bits.
		options = (short)(auto ? options | 1 : options & ~1);
	}

	public int opcode()
	{
		return 0x1009;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Input reads the same seven fields in this order.
		writeInt(out, foreColor);
		writeInt(out, backColor);
		writeShort(out, type);
		writeShort(out, options);
		writeShort(out, foreIndex);
		writeShort(out, backIndex);
		writeInt(out, size);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		foreColor = readInt(in);
		backColor = readInt(in);
		type = readShort(in);
		options = readShort(in);
		foreIndex = readShort(in);
		backIndex = readShort(in);
		size = readInt(in);
	}
}
