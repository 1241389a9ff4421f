/*
 * Serializes a legend record of four ints, two single bytes and a short, so 16 + 1 + 1 + 2 = 20
 * bytes.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * LEGEND: position and size of the legend, where it is docked, the spacing and options.
 */
public class Legend extends Biff
{
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * These defaults are written by a legend built with the plain constructor, and input replaces
	 * them when it reads a record.
	 */
	public byte position = 3;
	public byte spacing = 1;
	public short options = 0x1F;

	public Legend()
	{
		length = 20;
	}

	public int opcode()
	{
		return 0x1015;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, x);
		writeInt(out, y);
		writeInt(out, width);
		writeInt(out, height);
		out.writeByte(position);
		out.writeByte(spacing);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		x = readInt(in);
		y = readInt(in);
		width = readInt(in);
		height = readInt(in);
		position = in.readByte();
		spacing = in.readByte();
		options = readShort(in);
	}
}
