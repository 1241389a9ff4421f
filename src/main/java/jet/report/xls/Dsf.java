package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DSF: 1 when the file is a double stream file.
 */
public class Dsf extends Biff
{
	public short value;

	public Dsf()
	{
		this((short)0);
	}

	public Dsf(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x161;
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
