/*
 * Maps the fields of a TEXT record one to one onto the stream: output writes them after the header
 * in declaration order, and input reads them back in the same order. The two option setters change
 * a single bit of options each and leave the other bits as they are.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * TEXT: a text object of the chart: horizontal and vertical alignment, background mode, colour
 * (RGB), position and size, options, palette colour index, more options and rotation.
 */
public class Text extends Biff
{
	static final short AUTOCOLOR = 0x0001;
	static final short AUTOTEXT = 0x0010;

	public byte horizontal;
	public byte vertical;
	public short backgroundMode;
	public int color;
	public int x;
	public int y;
	public int width;
	public int height;
	public short options;
	public short colorIndex;
	public short options2;
	public short rotation;

	public Text()
	{
		// 1 + 1 + 2 bytes, then five ints (colour, x, y, width, height) for 20, then four shorts
		// for 8: 32 in all.
		length = 32;
	}

	public Text(byte horizontal, byte vertical, short backgroundMode, int color, int x, int y,
			int width, int height, short options, short colorIndex, short options2, short rotation)
	{
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.backgroundMode = backgroundMode;
		this.color = color;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.options = options;
		this.colorIndex = colorIndex;
		this.options2 = options2;
		this.rotation = rotation;
		length = 32;
	}

	public void setAutoColor(boolean auto)
	{
		// Computes in int and casts back to short; with options 0x00B1, setAutoColor(false) gives
		// 0x00B0.
		options = (short)(auto ? options | AUTOCOLOR : options & ~AUTOCOLOR);
	}

	public void setAutoText(boolean auto)
	{
		// Works like setAutoColor but on bit 0x0010; setAutoText(true) on 0x00B0 leaves 0x00B0,
		// since that bit is already set.
		options = (short)(auto ? options | AUTOTEXT : options & ~AUTOTEXT);
	}

	public int opcode()
	{
		return 0x1025;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByte(horizontal);
		out.writeByte(vertical);
		writeShort(out, backgroundMode);
		writeInt(out, color);
		writeInt(out, x);
		writeInt(out, y);
		writeInt(out, width);
		writeInt(out, height);
		writeShort(out, options);
		writeShort(out, colorIndex);
		writeShort(out, options2);
		writeShort(out, rotation);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		horizontal = in.readByte();
		vertical = in.readByte();
		backgroundMode = readShort(in);
		color = readInt(in);
		x = readInt(in);
		y = readInt(in);
		width = readInt(in);
		height = readInt(in);
		options = readShort(in);
		colorIndex = readShort(in);
		options2 = readShort(in);
		rotation = readShort(in);
	}
}
