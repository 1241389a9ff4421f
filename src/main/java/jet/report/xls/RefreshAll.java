package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * REFRESHALL: 1 when external data is refreshed on load.
 */
public class RefreshAll extends Biff
{
	public short value;

	public RefreshAll()
	{
		this((short)0);
	}

	public RefreshAll(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x1B7;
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
