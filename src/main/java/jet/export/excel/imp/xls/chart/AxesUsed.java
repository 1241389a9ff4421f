/*
 * Holds the single 2-byte count of a fixed-length chart record. Output writes the record header
 * and then the count, and input reads only the count from the body.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AXESUSED: how many axis groups the chart uses (1 or 2).
 */
public class AxesUsed extends Biff
{
	public short count;

	public AxesUsed()
	{
		length = 2;
	}

	public AxesUsed(short count)
	{
		this.count = count;
		length = 2;
	}

	public int opcode()
	{
		return 0x1046;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, count);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		count = readShort(in);
	}
}
