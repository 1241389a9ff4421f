package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DIMENSIONS: the used range of the sheet. The fields hold the first and last used row and
 * column; the record stores one past the last ones. An empty range has its last row and column
 * before its first.
 */
public class Dimensions extends Biff
{
	public int firstRow;
	public int lastRow = -1;
	public int firstCol;
	public int lastCol = -1;

	public Dimensions()
	{
		length = 14;
	}

	public Dimensions(int firstRow, int lastRow, short firstCol, int lastCol)
	{
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.firstCol = firstCol;
		this.lastCol = lastCol;
		length = 14;
	}

	public int opcode()
	{
		return 0x200;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// An empty range is written as all zero.
		boolean empty = lastRow < firstRow || lastCol < firstCol;
		writeInt(out, empty ? 0 : firstRow);
		// Rows 0 to 9 are written as 0 and 10; columns likewise.
		writeInt(out, empty ? 0 : lastRow + 1);
		writeShort(out, (short)(empty ? 0 : firstCol));
		writeShort(out, (short)(empty ? 0 : lastCol + 1));
		// A reserved short, always written as zero.
		writeShort(out, (short)0);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		firstRow = readInt(in);
		// Reading undoes the +1; an all-zero record gives -1 for the last row and column, so it is
		// empty again.
		lastRow = readInt(in) - 1;
		firstCol = readShort(in);
		lastCol = readShort(in) - 1;
		readShort(in);
	}
}
