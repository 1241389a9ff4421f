package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * FNGROUPCOUNT: the number of built-in function groups.
 */
public class FngroupCount extends Biff
{
	public short count;

	public FngroupCount(short count)
	{
		this.count = count;
		length = 2;
	}

	public int opcode()
	{
		return 0x9C;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, count);
		return length + 4;
	}
}
