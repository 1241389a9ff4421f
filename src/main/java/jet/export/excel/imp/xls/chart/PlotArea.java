package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * PLOTAREA: the frame that follows belongs to the plot area.
 */
public class PlotArea extends Biff
{

	public PlotArea()
	{
		// A marker record with no body; output returns 4, the header alone.
		length = 0;
	}

	public int opcode()
	{
		return 0x1035;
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
