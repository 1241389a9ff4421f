package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * BAR: a bar or column chart group: overlap and gap between bars (percent) and options (horizontal, stacked, 100%, shadow).
 */
public class Bar extends Biff
{
	public short overlap;
	/**
	 * The gap of 150 holds unless input or a caller overwrites it; overlap and options start at
	 * zero.
	 */
	public short gap = 150;
	public short options;

	public Bar()
	{
		// Three shorts, 6 bytes.
		length = 6;
	}

	public int opcode()
	{
		return 0x1017;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, overlap);
		writeShort(out, gap);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		overlap = readShort(in);
		gap = readShort(in);
		options = readShort(in);
	}
}
