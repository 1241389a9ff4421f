package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DATE1904: 1 when dates count from 1904 instead of 1900.
 */
public class Date1904 extends Biff
{
	public short value;

	public Date1904()
	{
		this((short)0);
	}

	public Date1904(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x22;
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
