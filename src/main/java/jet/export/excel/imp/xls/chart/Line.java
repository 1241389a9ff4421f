/*
 * Holds the 2-byte options of a line chart group. Output writes the header and the options and
 * returns 6, and input reads the options back.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * LINE: a line chart group and its options (stacked, 100%, shadow).
 */
public class Line extends Biff
{
	public short options;

	public Line()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x1018;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
	}
}
