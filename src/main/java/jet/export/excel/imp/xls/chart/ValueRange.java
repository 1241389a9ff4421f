/*
 * Holds the five doubles and the option short of a VALUERANGE record. Output writes them in field
 * order after the header and input reads them in that same order, so the two lists must match.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * VALUERANGE: minimum, maximum, major and minor units and the crossing point of a value axis, and which of them are automatic.
 */
public class ValueRange extends Biff
{
	public double min;
	public double max;
	public double major;
	public double minor;
	public double cross;
	public short options;

	public ValueRange()
	{
		// Five 8-byte doubles and one short: 40 + 2 = 42.
		length = 42;
	}

	public ValueRange(double min, double max, double major, double minor, double cross, short options)
	{
		this.min = min;
		this.max = max;
		this.major = major;
		this.minor = minor;
		this.cross = cross;
		this.options = options;
		length = 42;
	}

	public int opcode()
	{
		return 0x101F;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeDouble(out, min);
		writeDouble(out, max);
		writeDouble(out, major);
		writeDouble(out, minor);
		writeDouble(out, cross);
		writeShort(out, options);
		// 42 body bytes plus the 4-byte header gives 46.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		min = readDouble(in);
		max = readDouble(in);
		major = readDouble(in);
		minor = readDouble(in);
		cross = readDouble(in);
		options = readShort(in);
	}
}
