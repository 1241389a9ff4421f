/*
 * Serializes a font record of five 2-byte fields, a 10-byte body, written and read in the same
 * order.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * FBI: a font used in the chart scaled from a basis: basis width and height, font height, scale and font index.
 */
public class Fbi extends Biff
{
	public short basisWidth;
	public short basisHeight;
	public short fontHeight;
	public short scale;
	public short fontIndex;

	public Fbi()
	{
		length = 10;
	}

	/**
	 * Takes the fields in record order, so arguments must be given as basis width, basis height,
	 * font height, scale, font index. Swapping two shorts still compiles, and the swap goes
	 * unnoticed.
	 */
	public Fbi(short basisWidth, short basisHeight, short fontHeight, short scale, short fontIndex)
	{
		this.basisWidth = basisWidth;
		this.basisHeight = basisHeight;
		this.fontHeight = fontHeight;
		this.scale = scale;
		this.fontIndex = fontIndex;
		length = 10;
	}

	public int opcode()
	{
		return 0x1060;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, basisWidth);
		writeShort(out, basisHeight);
		writeShort(out, fontHeight);
		writeShort(out, scale);
		writeShort(out, fontIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		basisWidth = readShort(in);
		basisHeight = readShort(in);
		fontHeight = readShort(in);
		scale = readShort(in);
		fontIndex = readShort(in);
	}
}
