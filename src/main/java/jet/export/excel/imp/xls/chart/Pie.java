package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * PIE: a pie chart group: angle of the first slice, donut hole size (percent) and options.
 */
public class Pie extends Biff
{
	/**
	 * All three fields start at zero and no constructor sets them, so fill them before output.
	 */
	public short startAngle;
	public short donut;
	public short options;

	public Pie()
	{
		// Three shorts, 6 bytes.
		length = 6;
	}

	public int opcode()
	{
		return 0x1019;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, startAngle);
		writeShort(out, donut);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		startAngle = readShort(in);
		donut = readShort(in);
		options = readShort(in);
	}
}
