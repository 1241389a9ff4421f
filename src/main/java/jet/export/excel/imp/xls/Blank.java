package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BLANK: a cell with a format and no value. The other cell records extend it for its row,
 * column and XF index, which every cell record begins with.
 */
public class Blank extends Biff
{
	public int row;
	public int col;
	short xfIndex;

	public Blank()
	{
		// Three shorts: row, column and XF index.
		length = 6;
	}

	public Blank(int row, int col, short xfIndex)
	{
		this.row = row;
		this.col = col;
		this.xfIndex = xfIndex;
		length = 6;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public short getXfIndex()
	{
		return xfIndex;
	}

	public int opcode()
	{
		return 0x201;
	}

	/** writes the header and the row, column and XF index */
	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Row and column are cut to 16 bits when written.
		writeShort(out, (short)row);
		writeShort(out, (short)col);
		writeShort(out, xfIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// Masked so values above 32767 read back positive: 0x8000 reads as 32768.
		row = readShort(in) & 0xFFFF;
		col = readShort(in) & 0xFFFF;
		xfIndex = readShort(in);
	}
}
