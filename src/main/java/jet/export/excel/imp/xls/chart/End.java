/*
 * An empty-bodied record: output writes only the header and returns 4, and input has nothing to
 * read.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * END: closes the child records opened by BEGIN.
 */
public class End extends Biff
{

	public End()
	{
		length = 0;
	}

	public int opcode()
	{
		return 0x1034;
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
