package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * EOF: ends a substream. It has no body.
 */
public class Eof extends Biff
{
	public Eof()
	{
		length = 0;
	}

	public int opcode()
	{
		return 0x0A;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		return length + 4;
	}
}
