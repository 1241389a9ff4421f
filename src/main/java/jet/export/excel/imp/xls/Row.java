package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * ROW: a row's number, its first column and one past its last, its height in twips (bit 15 set
 * for the default height), its options and its XF index.
 */
public class Row extends Biff
{
	static final short UNSYNCED = 0x0040;
	/** always set in BIFF8 row options */
	static final short ALWAYS = 0x0100;

	int row;
	short firstCol;
	short lastCol;
	short height;
	short reserved;
	short options;
	short xfIndex;

	public Row()
	{
		// Eight words make a 16-byte body, so output returns 20.
		length = 16;
	}

	public Row(int row, short firstCol, short lastCol, short height, short reserved, short options,
			short xfIndex)
	{
		this.row = row;
		this.firstCol = firstCol;
		this.lastCol = lastCol;
		this.height = height;
		this.reserved = reserved;
		this.options = options;
		this.xfIndex = xfIndex;
		length = 16;
	}

	public int getRowIndex()
	{
		return row;
	}

	public short getHeight()
	{
		return height;
	}

	public void setHeight(short height)
	{
		this.height = height;
	}

	/** true marks the height as set by hand, so it is not fitted to the cells */
	public void setUnsynced(boolean unsynced)
	{
		// Only the UNSYNCED bit changes; the other option bits stay.
		options = (short)(unsynced ? options | UNSYNCED : options & ~UNSYNCED);
	}

	public int opcode()
	{
		return 0x208;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Row is written as an unsigned word; input masks it with 0xFFFF so 65535 reads back as
		// 65535, not -1.
		writeShort(out, (short)row);
		writeShort(out, firstCol);
		writeShort(out, lastCol);
		writeShort(out, height);
		writeShort(out, reserved);
		// This word is written as zero and skipped on input.
		writeShort(out, (short)0);
		// ALWAYS is added here and stripped on input, so options holds only the other flags.
		writeShort(out, (short)(options | ALWAYS));
		writeShort(out, xfIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		row = readShort(in) & 0xFFFF;
		firstCol = readShort(in);
		lastCol = readShort(in);
		height = readShort(in);
		reserved = readShort(in);
		readShort(in);
		options = (short)(readShort(in) & ~ALWAYS);
		xfIndex = readShort(in);
	}
}
