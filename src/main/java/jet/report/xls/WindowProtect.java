package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * WINDOWPROTECT: 1 when the workbook windows are protected.
 */
public class WindowProtect extends Biff
{
	public short value;

	public WindowProtect()
	{
		this((short)0);
	}

	public WindowProtect(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x19;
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
