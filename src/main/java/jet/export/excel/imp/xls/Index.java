package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * INDEX: the row range of the sheet and the offsets of its DBCELL records. No DBCELL records are
 * written, so the offset list is empty and readers scan the rows themselves.
 */
public class Index extends Biff
{
	int firstRow;
	int lastRow;

	public Index()
	{
		// Four 4-byte fields, with no DBCELL offsets after them.
		length = 16;
	}

	public int opcode()
	{
		return 0x20B;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// The first and last fields are always written as 0, and input skips them.
		writeInt(out, 0);
		writeInt(out, firstRow);
		writeInt(out, lastRow);
		writeInt(out, 0);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		readInt(in);
		firstRow = readInt(in);
		lastRow = readInt(in);
		readInt(in);
	}
}
