/*
 * Serializes an axis record whose 18-byte body is the 2-byte type followed by four 4-byte reserved
 * ints, so 2 + 4 × 4 = 18.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AXIS: the axis type (0 category, 1 value, 2 series); the rest of the record is reserved.
 */
public class Axis extends Biff
{
	public short type;
	/**
	 * The reserved ints stay zero unless input reads them, so a record that is read and written
	 * again keeps its reserved bytes.
	 */
	public int reserved1;
	public int reserved2;
	public int reserved3;
	public int reserved4;

	public Axis()
	{
		length = 18;
	}

	public Axis(short type)
	{
		this.type = type;
		length = 18;
	}

	public int opcode()
	{
		return 0x101D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, type);
		writeInt(out, reserved1);
		writeInt(out, reserved2);
		writeInt(out, reserved3);
		writeInt(out, reserved4);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		type = readShort(in);
		reserved1 = readInt(in);
		reserved2 = readInt(in);
		reserved3 = readInt(in);
		reserved4 = readInt(in);
	}
}
