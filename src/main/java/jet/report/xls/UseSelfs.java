package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * USESELFS: 1 when natural language formulas are used.
 */
public class UseSelfs extends Biff
{
	public short value;

	public UseSelfs()
	{
		this((short)1);
	}

	public UseSelfs(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x160;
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
