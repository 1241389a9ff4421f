/*
 * Writes and reads the single short of a UNITS record, which stays 0 unless value is set.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * UNITS: always 0.
 */
public class Units extends Biff
{
	public short value;

	public Units()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x1001;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		// The 2 body bytes plus the 4-byte header.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
