package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * BEGIN: opens the child records of the record before it.
 */
public class Begin extends Biff
{

	public Begin()
	{
		// Empty body: output writes only the header and input reads nothing, so output returns 4.
		length = 0;
	}

	public int opcode()
	{
		return 0x1033;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
	}
}
