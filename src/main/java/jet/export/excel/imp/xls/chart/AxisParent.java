/*
 * Serializes an axis group record: a 2-byte index and then four 4-byte ints for position and size,
 * giving the fixed 18-byte body that both constructors set.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AXISPARENT: an axis group (0 primary, 1 secondary) and its position and size.
 */
public class AxisParent extends Biff
{
	public short index;
	public int x;
	public int y;
	public int width;
	public int height;

	public AxisParent()
	{
		length = 18;
	}

	public AxisParent(short index, int x, int y, int width, int height)
	{
		this.index = index;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		length = 18;
	}

	public int opcode()
	{
		return 0x1041;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, index);
		writeInt(out, x);
		writeInt(out, y);
		writeInt(out, width);
		writeInt(out, height);
		// Returns the bytes written, the 18-byte body plus the 4-byte record header, which is 22.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// Reads the fields in the same order that output writes them; changing either order alone
		// would misplace every later field.
		index = readShort(in);
		x = readInt(in);
		y = readInt(in);
		width = readInt(in);
		height = readInt(in);
	}
}
