/*
 * Carries one COLINFO record: six shorts written in a fixed order after the Biff header, read back
 * by input in that same order, giving a 12-byte body.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * COLINFO: width (in 1/256 of a character), XF index and options of a range of columns.
 */
public class ColInfo extends Biff
{
	public short firstCol;
	public short lastCol;
	/**
	 * In 1/256 of a character, so 2560 makes a column 10 characters wide.
	 */
	public short width;
	/**
	 * Defaults to XF index 0x0F when a caller leaves it unset.
	 */
	public short xfIndex = 0x0F;
	public short options;
	/**
	 * Written and read as is, so a value read in is written back unchanged.
	 */
	public short reserved;

	public ColInfo()
	{
		length = 12;
	}

	public ColInfo(short firstCol, short lastCol, short width, short xfIndex, short options)
	{
		this.firstCol = firstCol;
		this.lastCol = lastCol;
		this.width = width;
		this.xfIndex = xfIndex;
		this.options = options;
		length = 12;
	}

	public int opcode()
	{
		return 0x007D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, firstCol);
		writeShort(out, lastCol);
		writeShort(out, width);
		writeShort(out, xfIndex);
		writeShort(out, options);
		writeShort(out, reserved);
		return length + 4;
	}

	/**
	 * Must read the fields in the order output writes them, since each short is taken from the
	 * next two bytes.
	 */
	public void input(RandomAccessStream in) throws IOException
	{
		firstCol = readShort(in);
		lastCol = readShort(in);
		width = readShort(in);
		xfIndex = readShort(in);
		options = readShort(in);
		reserved = readShort(in);
	}
}
