package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * INTERFACEEND: closes the user interface records. It has no body.
 */
public class InterfaceEND extends Biff
{
	public InterfaceEND()
	{
		length = 0;
	}

	public int opcode()
	{
		return 0xE2;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		return length + 4;
	}
}
