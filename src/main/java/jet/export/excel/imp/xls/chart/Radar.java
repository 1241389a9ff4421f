package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * RADAR: a radar chart group and its options (axis labels, shadow).
 */
public class Radar extends Biff
{
	public short options = 1;
	public short reserved;

	public Radar()
	{
		length = 4;
	}

	public int opcode()
	{
		return 0x103E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, reserved);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
		reserved = readShort(in);
	}
}
