package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SCATTER: a scatter or bubble chart group: bubble size ratio, what bubble size means and options.
 */
public class Scatter extends Biff
{
	public short bubbleRatio = 100;
	public short bubbleSize = 1;
	public short options;

	public Scatter()
	{
		length = 6;
	}

	public int opcode()
	{
		return 0x101B;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, bubbleRatio);
		writeShort(out, bubbleSize);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		bubbleRatio = readShort(in);
		bubbleSize = readShort(in);
		options = readShort(in);
	}
}
