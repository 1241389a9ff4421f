/*
 * Holds the two-byte SERFMT options word: output writes the header and then the word, and input
 * reads the word back into options.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SERFMT: series options: smoothed line, 3-D bubbles, shadow.
 */
public class SerFormat extends Biff
{
	public short options;

	public SerFormat()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x105D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		// The result also counts the 4-byte record header, so it is 6 here.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
	}
}
