package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DIMENSIONS: the used range of a sheet, first row and column and one past the last.
 */
class Dimensions extends Biff
{
	int firstRow;
	int lastRow;
	short firstCol;
	short lastCol;

	Dimensions()
	{
		length = 14;
	}

	public int opcode()
	{
		return 0x200;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, firstRow);
		writeInt(out, lastRow);
		writeShort(out, firstCol);
		writeShort(out, lastCol);
		writeShort(out, (short)0);
		return length + 4;
	}
}
