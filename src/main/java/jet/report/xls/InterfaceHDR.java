package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * INTERFACEHDR: the code page of the user interface.
 */
public class InterfaceHDR extends Biff
{
	public short value;

	public InterfaceHDR()
	{
		this((short)1200);
	}

	public InterfaceHDR(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0xE1;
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
