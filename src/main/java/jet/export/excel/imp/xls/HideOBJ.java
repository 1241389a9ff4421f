/*
 * Holds the HIDEOBJ setting as one 16-bit value, copied to or from a 2-byte body; the no-argument
 * constructor chooses 0.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * HIDEOBJ: how objects are shown: 0 all, 1 placeholders, 2 hidden.
 */
public class HideOBJ extends Biff
{
	public short value;

	public HideOBJ()
	{
		this((short)0);
	}

	public HideOBJ(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x8D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
