/*
 * Stores the chart group number of a series in a two-byte SERTOCRT body; output writes that single
 * short and input reads it.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SERTOCRT: the chart group a series belongs to.
 */
public class SertoCrt extends Biff
{
	public short group;

	public SertoCrt()
	{
		length = 2;
	}

	public SertoCrt(short group)
	{
		this.group = group;
		length = 2;
	}

	public int opcode()
	{
		return 0x1045;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, group);
		// The 2-byte body plus the 4-byte header gives 6.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		group = readShort(in);
	}
}
