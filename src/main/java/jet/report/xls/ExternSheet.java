package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * EXTERNSHEET: the sheet references that 3D formulas index into.
 */
public class ExternSheet extends Biff
{
	short count;
	Xti[] xtis;

	public ExternSheet(short count, Xti[] xtis)
	{
		this.count = count;
		this.xtis = xtis;
		length = 2 + 6 * count;
	}

	public int opcode()
	{
		return 0x17;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, count);
		for (int i = 0; i < count; i++)
		{
			writeShort(out, xtis[i].supBook);
			writeShort(out, xtis[i].firstSheet);
			writeShort(out, xtis[i].lastSheet);
		}
		return length + 4;
	}
}
