/*
 * Holds the AREA chart-group record, a two-byte options word, and writes it in output or reads it
 * back in input.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AREA: an area chart group; options: stacked, 100%, shadow.
 */
public class Area extends Biff
{
	/**
	 * Starts at 0, so no option is set until a caller sets bits.
	 */
	public short options;

	public Area()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x101A;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// Reading the whole two-byte body into options lets a read record be written back
		// unchanged.
		options = readShort(in);
	}
}
