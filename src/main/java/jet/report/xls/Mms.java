package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * MMS: the ADDMENU and DELMENU counts, both 0.
 */
public class Mms extends Biff
{
	byte addMenuCount;
	byte delMenuCount;

	public Mms()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0xC1;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByte(addMenuCount);
		out.writeByte(delMenuCount);
		return length + 4;
	}
}
