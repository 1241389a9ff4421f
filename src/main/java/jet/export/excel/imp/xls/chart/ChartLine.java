package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * CHARTLINE: which lines the following LINEFORMAT draws: 0 drop lines, 1 high-low lines, 2 series lines.
 */
public class ChartLine extends Biff
{
	/**
	 * No constructor takes the id, so set it before output; it starts at zero.
	 */
	public short id;

	public ChartLine()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x101C;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, id);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		id = readShort(in);
	}
}
