/*
 * Stores the four GUTS values as 16-bit fields and writes or reads them in one fixed order (row
 * gutter, column gutter, row levels, column levels), so output and input must keep that order in
 * step.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * GUTS: the width of the row and column outline gutters and the outline levels.
 */
public class Guts extends Biff
{
	public short rowGutter;
	public short colGutter;
	public short rowLevels;
	public short colLevels;

	public Guts()
	{
		// Eight bytes for four 2-byte fields, all zero until input fills them.
		length = 8;
	}

	public Guts(short rowGutter, short colGutter, short rowLevels, short colLevels)
	{
		this.rowGutter = rowGutter;
		this.colGutter = colGutter;
		this.rowLevels = rowLevels;
		this.colLevels = colLevels;
		length = 8;
	}

	public int opcode()
	{
		return 0x0080;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, rowGutter);
		writeShort(out, colGutter);
		writeShort(out, rowLevels);
		writeShort(out, colLevels);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		rowGutter = readShort(in);
		colGutter = readShort(in);
		rowLevels = readShort(in);
		colLevels = readShort(in);
	}
}
