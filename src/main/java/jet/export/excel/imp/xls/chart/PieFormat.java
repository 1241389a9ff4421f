package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * PIEFORMAT: how far a slice is pulled out, in percent of the radius.
 */
public class PieFormat extends Biff
{
	/**
	 * Stored as a raw short with no range check; the body is only this field.
	 */
	public short percent;

	public PieFormat()
	{
		length = 2;
	}

	public PieFormat(short percent)
	{
		this.percent = percent;
		length = 2;
	}

	public int opcode()
	{
		return 0x100B;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, percent);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		percent = readShort(in);
	}
}
