/*
 * Serializes a line format record: a 4-byte colour and then four shorts, so 4 + 8 = 12 bytes.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * LINEFORMAT: colour (RGB), pattern, weight, options (automatic, axis on, ticks only) and palette index of a line.
 */
public class LineFormat extends Biff
{
	/**
	 * The colour is written as one int, so its packing of red, green and blue goes out exactly as
	 * held in this value.
	 */
	public int color;
	public short pattern;
	public short weight;
	public short options;
	public short colorIndex;

	public LineFormat()
	{
		length = 12;
	}

	public LineFormat(int color, short pattern, short weight, short options, short colorIndex)
	{
		this.color = color;
		this.pattern = pattern;
		this.weight = weight;
		this.options = options;
		this.colorIndex = colorIndex;
		length = 12;
	}

	public int opcode()
	{
		return 0x1007;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Input reads in this same order. colorIndex is written separately from color, so changing
		// one does not update the other.
		writeInt(out, color);
		writeShort(out, pattern);
		writeShort(out, weight);
		writeShort(out, options);
		writeShort(out, colorIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		color = readInt(in);
		pattern = readShort(in);
		weight = readShort(in);
		options = readShort(in);
		colorIndex = readShort(in);
	}
}
