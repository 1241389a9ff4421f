/*
 * Holds the ITERATION flag as one 16-bit value, 0 by default so iterative calculation is off, and
 * copies it to or from a 2-byte body.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * ITERATION: 1 when iterative calculation is on.
 */
public class Iteration extends Biff
{
	public short value = 0;

	public Iteration()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x0011;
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
