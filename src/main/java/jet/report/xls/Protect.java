package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PROTECT: 1 when the workbook or sheet is protected.
 */
public class Protect extends Biff
{
	public short value;

	public Protect()
	{
		this((short)0);
	}

	public Protect(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x12;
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
