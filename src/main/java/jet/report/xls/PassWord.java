package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PASSWORD: the password hash protecting the workbook, 0 for none.
 */
public class PassWord extends Biff
{
	public short value;

	public PassWord()
	{
		this((short)0);
	}

	public PassWord(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x13;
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
